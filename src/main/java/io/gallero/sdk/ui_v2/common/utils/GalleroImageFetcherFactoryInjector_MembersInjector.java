/*
 * Sets the image fetcher factory on a GalleroImageFetcherFactoryInjector from a Dagger Provider,
 * the way Dagger members injection does.
 */
package io.gallero.sdk.ui_v2.common.utils;

import coil.fetch.Fetcher;

import dagger.MembersInjector;
import dagger.internal.Provider;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class GalleroImageFetcherFactoryInjector_MembersInjector implements MembersInjector<GalleroImageFetcherFactoryInjector> {
  private final Provider<Fetcher.Factory<GalleroImageUri>> imageFetcherFactoryProvider;

  public GalleroImageFetcherFactoryInjector_MembersInjector(Provider<Fetcher.Factory<GalleroImageUri>> imageFetcherFactoryProvider) {
    this.imageFetcherFactoryProvider = imageFetcherFactoryProvider;
  }

  public static MembersInjector<GalleroImageFetcherFactoryInjector> create(Provider<Fetcher.Factory<GalleroImageUri>> imageFetcherFactoryProvider) {
    return new GalleroImageFetcherFactoryInjector_MembersInjector(imageFetcherFactoryProvider);
  }

  @Override
  public void injectMembers(GalleroImageFetcherFactoryInjector instance) {
    // Asks the provider once per injection. Whether that yields a new factory depends on the
    // binding's scope.
    injectImageFetcherFactory(instance, imageFetcherFactoryProvider.get());
  }

  /**
   * Static, so a component can set the field directly with a factory it already holds. A later
   * call overwrites the earlier value.
   */
  public static void injectImageFetcherFactory(GalleroImageFetcherFactoryInjector instance, Fetcher.Factory<GalleroImageUri> imageFetcherFactory) {
    instance.imageFetcherFactory = imageFetcherFactory;
  }
}
