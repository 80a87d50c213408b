/*
 * Each companion function is @JvmStatic, holds no state and forwards its arguments unchanged to a
 * JDK constructor, a ClassValue lookup or a cast, so Java callers can use them as plain static
 * methods in any order.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.function.BiFunction

// Static helpers that wrap newer JDK API calls made by their callers.
class ExternalSyntheticApiModelOutline0() {
    companion object {
        @JvmStatic
        fun createNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException {
            return NoSuchFileException(file, other, reason)
        }
        @JvmStatic
         fun noOp() {
        }
        @JvmStatic
        fun getFromCache(cache: ClassValue<*>, type: Class<*>?): Any? {
            return cache.get(type)
        }
        @JvmStatic
        fun createFileSystemException(file: String?, other: String?, reason: String?): FileSystemException {
            return FileSystemException(file, other, reason)
        }
        @JvmStatic
        fun toBiFunction(function: Any?): BiFunction<*, *, *> {
            return function as BiFunction<*, *, *>
        }
    }
}
