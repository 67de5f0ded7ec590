/*
 * The implementation of SDKUIComponent in the form dagger-compiler gives (see README: no annotation
 * processor runs): every provision is the SDK component's own.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.di.SdkComponent;
import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.mc.IMcScannerFactory;
import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.vin.IVinScannerFactory;

/**
 * Only exposes the static builder; SDKUIComponentImpl is a pure pass-through to an SdkComponent,
 * with no bindings or caching of its own.
 */
public final class DaggerSDKUIComponent {
  private DaggerSDKUIComponent() {
  }

  /**
   * Returns a fresh Builder each time; builders share no state.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required: build throws IllegalStateException when this is still null.
     */
    private SdkComponent sdkComponent;

    private Builder() {
    }

    /**
     * Rejects null with NullPointerException; a later call replaces an earlier one.
     */
    public Builder sdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    /**
     * Each call returns a new SDKUIComponentImpl around the same SdkComponent, so two built
     * components forward to one source.
     */
    public SDKUIComponent build() {
      Preconditions.checkBuilderRequirement(sdkComponent, SdkComponent.class);
      return new SDKUIComponentImpl(sdkComponent);
    }
  }

  /**
   * Every method below calls the matching SdkComponent method on each call and throws
   * NullPointerException if it returns null; nothing is stored, so repeated calls see whatever the
   * SdkComponent returns at that moment.
   */
  private static final class SDKUIComponentImpl implements SDKUIComponent {
    /**
     * The only state; final and set once in the constructor, which does not check it for null
     * itself and relies on the builder for that.
     */
    private final SdkComponent sdkComponent;

    /**
     * Only stores the reference; no SdkComponent method runs until an accessor is called, so a
     * failing provision shows up at first use, not at build.
     */
    SDKUIComponentImpl(SdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    /**
     * Like the rest, an accessor with no fallback: a null from the SDK component fails here rather
     * than in the caller.
     */
    @Override
    public Application provideApplication() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideApplication());
    }

    /**
     * The camera components in this document call this through a lambda on every Context provider
     * get, so a null here surfaces there as NullPointerException.
     */
    @Override
    public Context provideContext() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideContext());
    }

    @Override
    public FileIOProcessor fileIOProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.fileIOProcessor());
    }

    @Override
    public ImageFileIOProcessor imageFileIOProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.imageFileIOProcessor());
    }

    @Override
    public Cleaner provideCleaner() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideCleaner());
    }

    @Override
    public PageStorageSettings pageStorageSettings() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageStorageSettings());
    }

    @Override
    public PageFileStorage pageFileStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageFileStorage());
    }

    @Override
    public DocumentStorage documentStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentStorage());
    }

    @Override
    public BarcodeFileStorage barcodeFileStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.barcodeFileStorage());
    }

    @Override
    public BlobManager blobManager() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.blobManager());
    }

    @Override
    public SapManager sapManager() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.sapManager());
    }

    @Override
    public DocumentApi documentApi() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentApi());
    }

    @Override
    public DocumentRepository documentRepository() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentRepository());
    }

    @Override
    public IGalleroAnalyticsTracker analyticsTracker() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.analyticsTracker());
    }

    @Override
    public IBarcodeScannerFactory barcodeScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.barcodeScannerFactory());
    }

    @Override
    public ICheckScannerFactory checkScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.checkScannerFactory());
    }

    @Override
    public ICreditCardScannerFactory creditCardScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.creditCardScannerFactory());
    }

    @Override
    public IDocumentDataExtractorFactory documentDataExtractorFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentDataExtractorFactory());
    }

    @Override
    public IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentQualityAnalyzerFactory());
    }

    @Override
    public IDocumentScannerFactory documentScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentScannerFactory());
    }

    @Override
    public IMcScannerFactory mcScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.mcScannerFactory());
    }

    /**
     * Read by DaggerMrzCameraComponent's scannerFactoryProvider each time the MRZ view model is
     * built, since that provider does not cache.
     */
    @Override
    public IMrzScannerFactory mrzScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.mrzScannerFactory());
    }

    /**
     * Reached the same way from DaggerTextPatternCameraComponent's scanner factory lambda.
     */
    @Override
    public ITextPatternScannerFactory textPatternScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.textPatternScannerFactory());
    }

    /**
     * Reached from DaggerVinCameraComponent's scanner factory lambda on each of its gets.
     */
    @Override
    public IVinScannerFactory vinScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.vinScannerFactory());
    }
  }
}
