// The view binding of layout fragment_migrate_content, in the form the view binding generator gives.
package com.eltevel.dancexr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.eltevel.dancexr.R;

/**
 * Holds the five child views of the LinearLayout root. They are looked up once in bind, so callers
 * read fields instead of calling findViewById again.
 */
public final class FragmentMigrateContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText input;

  @NonNull
  public final Button lowProfileBtn;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button primeActionBtn;

  @NonNull
  public final ProgressBar progress;

  private FragmentMigrateContentBinding(@NonNull LinearLayout rootView, @NonNull EditText input,
      @NonNull Button lowProfileBtn, @NonNull TextView message, @NonNull Button primeActionBtn,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.input = input;
    this.lowProfileBtn = lowProfileBtn;
    this.message = message;
    this.primeActionBtn = primeActionBtn;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMigrateContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so the returned root is
    // always the inflated layout rather than the parent. With attachToParent true, parent must not
    // be null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_migrate_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMigrateContentBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each lookup sets id before searching. A break therefore leaves id holding the
    // first view that was not found, and the code after the block reports that one.
    missingId: {
      id = R.id.input;
      EditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.low_profile_btn;
      Button lowProfileBtn = rootView.findViewById(id);
      if (lowProfileBtn == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.prime_action_btn;
      Button primeActionBtn = rootView.findViewById(id);
      if (primeActionBtn == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentMigrateContentBinding((LinearLayout) rootView, input, lowProfileBtn,
          message, primeActionBtn, progress);
    }
    // getResourceName turns the numeric id into its resource name for the message. For example, a
    // layout without the progress view fails with that view's full id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
