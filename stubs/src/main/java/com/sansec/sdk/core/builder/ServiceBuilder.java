// Stand-in for the crypto machine's SDK (com.sansec.sdk): common supertype of the service builders.
package com.sansec.sdk.core.builder;

public interface ServiceBuilder<T> {

    T build();
}
