// Stand-in for the game platform SDK's result callback (com.linecorp.lgcore.Callback).
package com.linecorp.lgcore;

public interface Callback<T> {
    void call(T p);
}
