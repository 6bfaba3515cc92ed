// Small replacement for afinal's core.AsyncTask: the same background-task contract, handed on to Android's AsyncTask.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
