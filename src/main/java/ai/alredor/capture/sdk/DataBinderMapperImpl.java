/*
 * Maps data-binding layouts to their generated binding classes. Layout resource ids are first
 * translated to small internal codes, then the tag the view carries selects the concrete binding
 * class. A reverse tag-to-layout map and a binding-id-to-name table serve the other mapper
 * lookups. Layouts it does not know yield null or 0.
 */
package ai.alredor.capture.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActivityIssueBinding;
import app.databinding.ActivityIssueLandBinding;
import app.databinding.ActivityOnBordingScreenBinding;
import app.databinding.CaptureItemBinding;
import app.databinding.RecordDialogBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYISSUE = 1;

  private static final int LAYOUT_ACTIVITYONBORDINGSCREEN = 2;

  private static final int LAYOUT_ACTIVITYALREDORWIDGETSCREEN = 3;

  private static final int LAYOUT_FLOATINGLAYOUT = 4;

  /**
   * Codes start at 1 because SparseIntArray.get returns 0 for an absent key, which the lookups
   * below treat as an unknown layout.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_issue, LAYOUT_ACTIVITYISSUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_on_bording_screen, LAYOUT_ACTIVITYONBORDINGSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alredor_widget_screen, LAYOUT_ACTIVITYALREDORWIDGETSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.floating_layout, LAYOUT_FLOATINGLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_issue maps to 1, while any id not put in the static block
    // yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag names the layout folder and file, so it is required to choose between variants; a
      // view without one throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYISSUE: {
          // activity_issue has a landscape and a default variant sharing one layout id, so the tag
          // alone decides which binding class is built.
          if ("layout-land/activity_issue_0".equals(tag)) {
            return new ActivityIssueLandBinding(component, view);
          }
          if ("layout/activity_issue_0".equals(tag)) {
            return new ActivityIssueBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_issue is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBORDINGSCREEN: {
          if ("layout/activity_on_bording_screen_0".equals(tag)) {
            return new ActivityOnBordingScreenBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_on_bording_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALREDORWIDGETSCREEN: {
          if ("layout/activity_alredor_widget_screen_0".equals(tag)) {
            return new CaptureItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alredor_widget_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_FLOATINGLAYOUT: {
          if ("layout/floating_layout_0".equals(tag)) {
            return new RecordDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for floating_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the reverse of the tag check in getDataBinder: the tag string maps to its layout
    // resource id, so both activity_issue tags give the same id. Null or unknown tags give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapping to "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the base adapters library mapper as the single dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Keys are the exact tag strings checked in getDataBinder; the five entries cover four layouts
     * because activity_issue has two tags.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout-land/activity_issue_0", R.layout.activity_issue);
      sKeys.put("layout/activity_issue_0", R.layout.activity_issue);
      sKeys.put("layout/activity_on_bording_screen_0", R.layout.activity_on_bording_screen);
      sKeys.put("layout/activity_alredor_widget_screen_0", R.layout.activity_alredor_widget_screen);
      sKeys.put("layout/floating_layout_0", R.layout.floating_layout);
    }
  }
}
