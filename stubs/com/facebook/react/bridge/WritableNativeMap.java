// Stand-in: React Native's WritableNativeMap keeps its entries in C++ through JNI, which doesn't
// load on this JVM; this one keeps them in Java, as JavaOnlyMap does.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {}
