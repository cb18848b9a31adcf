/*
 * An empty final class in this package that declares no fields or methods.
 */
package com.velbenix.reactnativeautoupdater;

public final class MultiTaskDownload$$ExternalSyntheticBackport0 {
 }
