// Stand-in: React Native's WritableNativeArray keeps its items in C++ through JNI, which doesn't
// load on this JVM; this one keeps them in Java, as JavaOnlyArray does.
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {}
