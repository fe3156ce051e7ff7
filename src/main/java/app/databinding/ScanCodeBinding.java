/*
 * Holds the five views of the code scanner screen as final fields, shared by the portrait and
 * landscape binding subclasses. Each subclass finds the views in its own inflated layout and
 * passes them to this constructor. The constructor sets up ViewDataBinding first and then stores
 * the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

/**
 * Binding for activity_code_scanner: the camera preview, the scanner frame with its moving line, the prompt and the camera switch.
 */
public abstract class ScanCodeBinding extends ViewDataBinding {
  @NonNull
  public final androidx.camera.view.PreviewView cameraPreview;

  @NonNull
  public final android.widget.TextView scanCodeMessage;

  @NonNull
  public final android.view.View scanLine;

  @NonNull
  public final android.widget.FrameLayout scannerBox;

  @NonNull
  public final android.widget.ImageView switchCameraButton;

  /**
   * The views arrive in a fixed order: preview, prompt, moving line, frame, then camera switch.
   */
  protected ScanCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.camera.view.PreviewView cameraPreview, android.widget.TextView scanCodeMessage, android.view.View scanLine, android.widget.FrameLayout scannerBox, android.widget.ImageView switchCameraButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraPreview = cameraPreview;
    this.scanCodeMessage = scanCodeMessage;
    this.scanLine = scanLine;
    this.scannerBox = scannerBox;
    this.switchCameraButton = switchCameraButton;
  }
}
