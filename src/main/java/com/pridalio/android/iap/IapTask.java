package com.pridalio.android.iap;

/**
 * A blocking unit of IAP work. Tasks run on a service's background executor and report a failure
 * as an IapException.
 *
 * @param <T> The result type.
 */
public interface IapTask<T> {

    T execute() throws IapException;
}
