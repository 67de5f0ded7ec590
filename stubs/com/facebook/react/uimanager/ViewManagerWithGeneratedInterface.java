// Stand-in: React Native's marker interface for codegen view manager interfaces, which
// react-android 0.76.0 (the only version served) does not hold.
package com.facebook.react.uimanager;

public interface ViewManagerWithGeneratedInterface {}
