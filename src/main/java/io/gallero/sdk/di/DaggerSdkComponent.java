/*
 * Assembles SdkComponent from an SdkModule and an SdkStorageModule; the Builder needs both before
 * build() succeeds. The storage module's objects form a chain in which file IO feeds image IO,
 * settings and document storage feed page storage, and these feed the page storage processors, the
 * page file storages and finally DocumentApi. Cached objects are made on their first request, so
 * building the component runs no module method. The application, context, SAP manager and document
 * scanner factory are fetched from SdkModule on each call.
 */
package io.gallero.sdk.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.analytics.AnalyticsManager;
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.barcode.BarcodeDocumentParserFactory;
import io.gallero.sdk.barcode.BarcodeScannerFactory;
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory;
import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.check.CheckScannerFactory;
import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.creditcard.CreditCardScannerFactory;
import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.documentdata.DocumentDataExtractorFactory;
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.persistence.page.DocumentPageStorage;
import io.gallero.sdk.persistence.page.DocumentPageStorageProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage;
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor;
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.mc.IMcScannerFactory;
import io.gallero.sdk.mc.McScannerFactory;
import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.mrz.MrzScannerFactory;
import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.textpattern.TextPatternScannerFactory;
import io.gallero.sdk.vin.IVinScannerFactory;
import io.gallero.sdk.vin.VinScannerFactory;

/**
 * SdkComponent in the form dagger-compiler gives, written by hand: @Singleton bindings are held
 * in DoubleCheck providers, the others are called on each request.
 */
public final class DaggerSdkComponent {
  /**
   * Instances come only through builder().
   */
  private DaggerSdkComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Both modules stay null until their setters run; build() checks them.
     */
    private SdkModule sdkModule;

    private SdkStorageModule sdkStorageModule;

    private Builder() {
    }

    public Builder sdkStorageModule(SdkStorageModule sdkStorageModule) {
      // Dagger's checkNotNull throws NullPointerException for a null module, so nulls fail at the
      // setter.
      this.sdkStorageModule = Preconditions.checkNotNull(sdkStorageModule);
      return this;
    }

    public Builder sdkModule(SdkModule sdkModule) {
      this.sdkModule = Preconditions.checkNotNull(sdkModule);
      return this;
    }

    public SdkComponent build() {
      // Throws IllegalStateException naming the module class when a setter was never called; the
      // order of the two setter calls does not matter.
      Preconditions.checkBuilderRequirement(sdkModule, SdkModule.class);
      Preconditions.checkBuilderRequirement(sdkStorageModule, SdkStorageModule.class);
      return new SdkComponentImpl(sdkModule, sdkStorageModule);
    }
  }

  /**
   * Holds one provider per cached binding; the objects behind each are built on its first get().
   */
  private static final class SdkComponentImpl implements SdkComponent {
    private final SdkModule sdkModule;

    private final Provider<BlobManager> provideBlobManagerProvider;

    private final Provider<BlobFactory> provideBlobFactoryProvider;

    private final Provider<FileIOProcessor> provideFileIOProcessorProvider;

    private final Provider<ImageFileIOProcessor> provideImageFileIOProcessorProvider;

    private final Provider<PageStorageSettings> providePageStorageSettingsProvider;

    private final Provider<DocumentStorage> provideDocumentStorageProvider;

    private final Provider<DocumentPageStorage> provideDocumentPageStorageProvider;

    private final Provider<DocumentPageStorageProcessor> provideDocumentPageStorageProcessorProvider;

    private final Provider<PageFileStorage> providePageFileStorageProvider;

    private final Provider<LegacyPageStorage> provideLegacyPageStorageProvider;

    private final Provider<PageStorageProcessor> provideLegacyPageStorageProcessorProvider;

    private final Provider<io.gallero.sdk.persistence.page.legacy.PageFileStorage> provideLegacyPageFileStorageProvider;

    private final Provider<DocumentRepository> provideDocumentRepositoryProvider;

    private final Provider<DocumentApi> provideDocumentApiProvider;

    private final Provider<AnalyticsManager> analyticsManagerProvider;

    /**
     * Each lambda names only providers assigned above it; reading a blank final field before its
     * assignment is a Java compile error, so these lines cannot simply be reordered.
     */
    private SdkComponentImpl(SdkModule sdkModule, SdkStorageModule sdkStorageModule) {
      this.sdkModule = sdkModule;
      // The lambdas capture this local and call the storage module on first use.
      SdkStorageModule m = sdkStorageModule;
      // DoubleCheck calls the module on the first get() and returns that same instance on every
      // later get(), from any thread.
      this.provideFileIOProcessorProvider = DoubleCheck.provider(m::provideFileIOProcessor);
      // Image IO gets the same FileIOProcessor that every other binding receives.
      this.provideImageFileIOProcessorProvider = DoubleCheck.provider(() -> m.provideImageFileIOProcessor(provideFileIOProcessorProvider.get()));
      this.providePageStorageSettingsProvider = DoubleCheck.provider(m::providePageStorageSettings);
      this.provideDocumentStorageProvider = DoubleCheck.provider(m::provideDocumentStorage);
      // Page storage needs settings and document storage, and the processor below needs page
      // storage, so one settings object flows through all of them.
      this.provideDocumentPageStorageProvider = DoubleCheck.provider(() -> m.provideDocumentPageStorage(providePageStorageSettingsProvider.get(), provideDocumentStorageProvider.get()));
      this.provideDocumentPageStorageProcessorProvider = DoubleCheck.provider(() -> m.provideDocumentPageStorageProcessor(provideDocumentPageStorageProvider.get(), providePageStorageSettingsProvider.get(), provideImageFileIOProcessorProvider.get()));
      // Asking for PageFileStorage first builds, in order of need, the processor, page storage,
      // settings, document storage, image IO and file IO, each once.
      this.providePageFileStorageProvider = DoubleCheck.provider(() -> m.providePageFileStorage(provideDocumentPageStorageProcessorProvider.get(), provideDocumentPageStorageProvider.get(), provideFileIOProcessorProvider.get()));
      // The legacy chain mirrors the current one with LegacyPageStorage, sharing the same settings
      // and IO objects.
      this.provideLegacyPageStorageProvider = DoubleCheck.provider(() -> m.provideLegacyPageStorage(providePageStorageSettingsProvider.get()));
      this.provideLegacyPageStorageProcessorProvider = DoubleCheck.provider(() -> m.provideLegacyPageStorageProcessor(provideLegacyPageStorageProvider.get(), providePageStorageSettingsProvider.get(), provideImageFileIOProcessorProvider.get()));
      this.provideLegacyPageFileStorageProvider = DoubleCheck.provider(() -> m.provideLegacyPageFileStorage(provideLegacyPageStorageProcessorProvider.get(), provideLegacyPageStorageProvider.get(), provideFileIOProcessorProvider.get()));
      this.provideDocumentRepositoryProvider = DoubleCheck.provider(m::provideDocumentRepository);
      // DocumentApi joins document storage, page file storage, file IO and the repository, so its
      // first get() builds most of the storage graph.
      this.provideDocumentApiProvider = DoubleCheck.provider(() -> m.provideDocumentApi(provideDocumentStorageProvider.get(), providePageFileStorageProvider.get(), provideFileIOProcessorProvider.get(), provideDocumentRepositoryProvider.get()));
      // These three take nothing from the graph; SdkModule builds each once, on demand.
      this.provideBlobManagerProvider = DoubleCheck.provider(sdkModule::provideBlobManager);
      this.provideBlobFactoryProvider = DoubleCheck.provider(sdkModule::provideBlobFactory);
      this.analyticsManagerProvider = DoubleCheck.provider(sdkModule::provideAnalyticsManager);
    }

    @Override
    public Application provideApplication() {
      // Not cached here: SdkModule is asked on every call.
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

    @Override
    public FileIOProcessor fileIOProcessor() {
      return provideFileIOProcessorProvider.get();
    }

    @Override
    public ImageFileIOProcessor imageFileIOProcessor() {
      return provideImageFileIOProcessorProvider.get();
    }

    @Override
    public Cleaner provideCleaner() {
      // A new Cleaner on every call.
      return new Cleaner();
    }

    @Override
    public PageStorageSettings pageStorageSettings() {
      return providePageStorageSettingsProvider.get();
    }

    @Override
    public PageFileStorage pageFileStorage() {
      return providePageFileStorageProvider.get();
    }

    @Override
    public io.gallero.sdk.persistence.page.legacy.PageFileStorage legacyPageFileStorage() {
      // The legacy PageFileStorage is a different class with the same simple name, hence the full
      // name.
      return provideLegacyPageFileStorageProvider.get();
    }

    @Override
    public DocumentStorage documentStorage() {
      return provideDocumentStorageProvider.get();
    }

    @Override
    public BarcodeFileStorage barcodeFileStorage() {
      // A new BarcodeFileStorage on every call.
      return new BarcodeFileStorage();
    }

    @Override
    public DocumentApi documentApi() {
      return provideDocumentApiProvider.get();
    }

    @Override
    public DocumentRepository documentRepository() {
      return provideDocumentRepositoryProvider.get();
    }

    @Override
    public IDocumentScannerFactory documentScannerFactory() {
      // Passed through from SdkModule on every call, with no caching here.
      return sdkModule.provideDocumentScannerFactory();
    }

    @Override
    public AnalyticsManager analyticsManager() {
      return analyticsManagerProvider.get();
    }

    @Override
    public IGalleroAnalyticsTracker analyticsTracker() {
      // Same cached object as analyticsManager(), so tracker and manager calls reach one instance.
      return analyticsManagerProvider.get();
    }

    @Override
    public IBarcodeScannerFactory barcodeScannerFactory() {
      // Each scanner and parser factory below is a new object per call; none is cached.
      return new BarcodeScannerFactory();
    }

    @Override
    public IBarcodeDocumentParserFactory barcodeDocumentParserFactory() {
      return new BarcodeDocumentParserFactory();
    }

    @Override
    public ICheckScannerFactory checkScannerFactory() {
      return new CheckScannerFactory();
    }

    @Override
    public ICreditCardScannerFactory creditCardScannerFactory() {
      return new CreditCardScannerFactory();
    }

    @Override
    public IDocumentDataExtractorFactory documentDataExtractorFactory() {
      return new DocumentDataExtractorFactory();
    }

    @Override
    public IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory() {
      return new DocumentQualityAnalyzerFactory();
    }

    @Override
    public IMcScannerFactory mcScannerFactory() {
      return new McScannerFactory();
    }

    @Override
    public IMrzScannerFactory mrzScannerFactory() {
      return new MrzScannerFactory();
    }

    @Override
    public ITextPatternScannerFactory textPatternScannerFactory() {
      return new TextPatternScannerFactory();
    }

    @Override
    public IVinScannerFactory vinScannerFactory() {
      return new VinScannerFactory();
    }
  }
}
