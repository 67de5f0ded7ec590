package io.gallero.sdk.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;

/**
 * SdkComponent in the form dagger-compiler gives, written by hand: @Singleton bindings are held
 * in DoubleCheck providers, the others are called on each request.
 */
public final class DaggerSdkComponent {
  private DaggerSdkComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private SdkModule sdkModule;

    private Builder() {
    }

    public Builder sdkModule(SdkModule sdkModule) {
      this.sdkModule = Preconditions.checkNotNull(sdkModule);
      return this;
    }

    public SdkComponent build() {
      Preconditions.checkBuilderRequirement(sdkModule, SdkModule.class);
      return new SdkComponentImpl(sdkModule);
    }
  }

  private static final class SdkComponentImpl implements SdkComponent {
    private final SdkModule sdkModule;

    private final Provider<BlobManager> provideBlobManagerProvider;

    private final Provider<BlobFactory> provideBlobFactoryProvider;

    private SdkComponentImpl(SdkModule sdkModule) {
      this.sdkModule = sdkModule;
      this.provideBlobManagerProvider = DoubleCheck.provider(sdkModule::provideBlobManager);
      this.provideBlobFactoryProvider = DoubleCheck.provider(sdkModule::provideBlobFactory);
    }

    @Override
    public Application provideApplication() {
      return sdkModule.provideApplication();
    }

    @Override
    public Context provideContext() {
      return sdkModule.provideContext();
    }

    @Override
    public SapManager sapManager() {
      return sdkModule.provideSapManager();
    }

    @Override
    public BlobManager blobManager() {
      return provideBlobManagerProvider.get();
    }

    @Override
    public BlobFactory blobFactory() {
      return provideBlobFactoryProvider.get();
    }
  }
}
