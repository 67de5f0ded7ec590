/*
 * Supplies a Coil Fetcher.Factory for GalleroImageUri values. It passes a FileIOProcessor from its
 * provider to ImageFetcherFactoryModule.bindImageFetcherFactory and rejects a null result.
 */
package io.gallero.sdk.ui_v2.di.modules;

import coil.fetch.Fetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class ImageFetcherFactoryModule_BindImageFetcherFactoryFactory implements Factory<Fetcher.Factory<GalleroImageUri>> {
  private final ImageFetcherFactoryModule module;

  /**
   * Resolved only inside get, once per call; the processor is handed to the module, which builds
   * the fetcher factory from it.
   */
  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  public ImageFetcherFactoryModule_BindImageFetcherFactoryFactory(ImageFetcherFactoryModule module, Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public Fetcher.Factory<GalleroImageUri> get() {
    // Each call asks the provider again and has the module build a fetcher factory anew; nothing
    // is cached in this class.
    return bindImageFetcherFactory(module, fileIOProcessorProvider.get());
  }

  /**
   * Equivalent to the constructor, taking the module first and then the provider.
   */
  public static ImageFetcherFactoryModule_BindImageFetcherFactoryFactory create(ImageFetcherFactoryModule module, Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new ImageFetcherFactoryModule_BindImageFetcherFactoryFactory(module, fileIOProcessorProvider);
  }

  public static Fetcher.Factory<GalleroImageUri> bindImageFetcherFactory(ImageFetcherFactoryModule instance, FileIOProcessor fileIOProcessor) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so Coil is
    // not given a null fetcher factory from here.
    return Preconditions.checkNotNullFromProvides(instance.bindImageFetcherFactory(fileIOProcessor));
  }
}
