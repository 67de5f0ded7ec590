/*
 * The text pattern screen's component in dagger-compiler's form (see README: no annotation processor runs):
 * the view model factory's map holds BaseTextPatternViewModel, built from the module's configuration and the
 * UI component's scanner factory and Context.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule;
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule_ProvideTextPatternViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Map;

/**
 * A holder for builder(); it cannot be instantiated, and the component itself is the nested
 * TextPatternCameraComponentImpl.
 */
public final class DaggerTextPatternCameraComponent {
  private DaggerTextPatternCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Mandatory input: build fails with IllegalStateException if no TextPatternModule was
     * supplied.
     */
    private TextPatternModule textPatternModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    /**
     * May stay unset; build then supplies a new DispatchersModule.
     */
    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder textPatternModule(TextPatternModule textPatternModule) {
      this.textPatternModule = Preconditions.checkNotNull(textPatternModule);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    /**
     * The parent graph that supplies the scanner factory and Context; null is rejected here, and
     * an unset value is rejected by build.
     */
    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Defaults apply only to the two optional modules; the module and the parent component have no
     * fallback, and each call creates a new component instance.
     */
    public TextPatternCameraComponent build() {
      Preconditions.checkBuilderRequirement(textPatternModule, TextPatternModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new TextPatternCameraComponentImpl(textPatternModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class TextPatternCameraComponentImpl implements TextPatternCameraComponent {
    /**
     * DoubleCheck-wrapped, so this component computes the screen configuration once and reuses it
     * for every view model it builds.
     */
    private Provider<TextPatternScannerScreenConfiguration> provideConfigurationProvider;

    /**
     * Unlike the configuration, this is re-read from the parent component on every get; a null
     * return throws NullPointerException.
     */
    private Provider<ITextPatternScannerFactory> scannerFactoryProvider;

    private Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    /**
     * Same pattern for Context: fetched from the parent on each get and never stored.
     */
    private Provider<Context> provideContextProvider;

    /**
     * Left unscoped, so every get of this provider yields a view model made anew through
     * TextPatternModule.
     */
    private Provider<ViewModel> provideViewModelProvider;

    private ViewModelFactoryModule viewModelFactoryModule;

    /**
     * Only the ViewModelFactoryModule outlives construction as a field; the other arguments are
     * captured by the providers built in initialize.
     */
    TextPatternCameraComponentImpl(TextPatternModule textPatternModuleParam, ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(textPatternModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    /**
     * The map's single key is BaseTextPatternViewModel.class, so it holds no entry for any other
     * ViewModel class; the unchecked annotation covers the raw Provider cast.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel() {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(BaseTextPatternViewModel.class, (Provider) provideViewModelProvider);
    }

    /**
     * Rebuilt on each call from a fresh map, so callers never share a factory instance.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Order matters: the last assignment passes the four provider fields to TextPatternModule's
     * view model factory, so they must already be set; unlike the MRZ graph, there is no native
     * configuration input.
     */
    private void initialize(final TextPatternModule textPatternModuleParam, final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      this.provideConfigurationProvider = DoubleCheck.provider(TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(textPatternModuleParam));
      this.scannerFactoryProvider = () -> Preconditions.checkNotNullFromComponent(sDKUIComponentParam.textPatternScannerFactory());
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = () -> Preconditions.checkNotNullFromComponent(sDKUIComponentParam.provideContext());
      this.provideViewModelProvider = TextPatternModule_ProvideTextPatternViewModelFactory.create(textPatternModuleParam, provideConfigurationProvider, scannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    /**
     * Each call builds a new factory and stores it in the given injector.
     */
    @Override
    public void inject(ViewModelInjector component) {
      ViewModelInjector_MembersInjector.injectFactory(component, viewModelProviderFactory());
    }
  }
}
