// Stand-in for the Play services Task that Firebase calls return; the game does not read it.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
