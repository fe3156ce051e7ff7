/*
 * Subclass of androidx FileProvider that adds no behaviour of its own.
 */
package com.norvatra.clinics.doctor.activities;

import androidx.core.content.FileProvider;

public final class GenericFileProvider extends FileProvider {
}
