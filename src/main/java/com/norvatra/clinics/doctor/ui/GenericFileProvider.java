/*
 * Empty subclass of AndroidX FileProvider, so all its behavior is inherited unchanged.
 */
package com.norvatra.clinics.doctor.ui;

import androidx.core.content.FileProvider;

public final class GenericFileProvider extends FileProvider {
}
