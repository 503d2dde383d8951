package com.ixrinor.newsdeck.bo;

/**
 * Generic envelope pairing pagination Meta with a payload of type T.
 */
public final class ResponseData<T>
{

    public Meta meta;

    public T data;

}
