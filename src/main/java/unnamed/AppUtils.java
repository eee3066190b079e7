/*
 * Static helpers with no state of their own, apart from a typeface cache that only setTextViewFont
 * fills and reads. One group sorts product option ids into overlapping sets (size, finish,
 * secondary, framed, known) and maps them to a fixed colour or an opacity; getOpacityForOption
 * builds on isKnownOption. Another group builds a CustomizeProduct from build options and sorts
 * variants by one option. The rest are view helpers: visibility, fade and slide animations,
 * backgrounds that keep padding, fonts, keyboard hiding, and screen or system bar sizes.
 * expandView and collapseView share slideAnimation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import print.io.Constants;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

/**
 * Utility class for common app elements
 */
public class AppUtils {

	/**
	 * Used only by buildCustomizeProduct, to log the option names it falls back to.
	 */
	private static final Logger logger = new Logger(new Class[]{AppUtils.class});

	/**
	 * Static, so one map serves every caller for the life of the process; entries are only added,
	 * never removed.
	 */
	private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/**
	 * Returns WHITE or BLACK for the listed option ids, and -2 when no fixed colour applies. -2
	 * differs from both WHITE (-1) and BLACK, so callers can test for it. selectedVariant is read
	 * only when optionId is ProductIds.e.
	 */
	public static int getOptionColor(final int optionId, final ProductVariant selectedVariant) {
		if (optionId == Constants.ProductIds.x ||
			optionId == Constants.ProductIds.G ||
			optionId == Constants.ProductIds.n ||
			optionId == Constants.ProductIds.O ||
			optionId == Constants.ProductIds.s ||
			optionId == Constants.ProductIds.b ||
			optionId == Constants.ProductIds.l ||
			optionId == Constants.ProductIds.E ||
			optionId == Constants.ProductIds.K ||
			optionId == Constants.ProductIds.m) return Color.WHITE;

		if (optionId == Constants.ProductIds.a ||
			optionId == Constants.ProductIds.v ||
			optionId == Constants.ProductIds.k) return Color.BLACK;

		if (optionId == Constants.ProductIds.e) {
			for (Option option : selectedVariant.getOptions()) {
				// Only the first option named Wrap Type (any case) is read. If its value is
				// neither Black Wrap nor White Wrap, break ends the search and the method falls
				// through to -2. selectedVariant must be non-null here, since its options are
				// iterated.
				if (option.getName().equalsIgnoreCase("Wrap Type")) {
					if (option.getValue().equalsIgnoreCase("Black Wrap")) {
						return Color.BLACK;
					} else if (option.getValue().equalsIgnoreCase("White Wrap")) {
						return Color.WHITE;
					}
					break;
				}
			}
		}
		return -2;
	}

	public static int getStatusBarHeight(Context c) {
		Resources r = c.getResources();
		// getIdentifier returns 0 when the platform defines no such dimen, so the method returns 0
		// instead of reading an invalid resource id.
		int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return r.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static int dpToPx(Context c, int dp) {
		Resources r = c.getResources();
		// applyDimension scales by the display density and the cast truncates: 10 dp at density
		// 2.625 is 26.25, returned as 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

  /**
   * Finds the first slot holding this exact reference, using == rather than equals, so an equal
   * but distinct object is not found. A null array, or no match, gives -1; searching for null
   * returns the first null slot.
   */
  public static int indexOfIdentity(Object[] array, Object objectToFind) {
    int output = -1;
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        if (array[i] == objectToFind) {
          output = i;
          break;
        }
      }
    }

    return output;
  }

	public static Object deepCopyParcelable(Parcelable original) {
    Object output;

		// The parcel comes from the pool and goes back with recycle below, so it must not be used
		// after the method returns.
		Parcel p = Parcel.obtain();
		p.writeValue(original);
		// Rewinding is required: after writeValue the position sits at the end, and reading from
		// there would find no data.
		p.setDataPosition(0);
		// The original's class loader lets readValue find that class's CREATOR, which builds a new
		// object of the same type for the caller to cast. original must be non-null, since
		// getClass is called on it.
		output = p.readValue(original.getClass().getClassLoader());
		p.recycle();
		return output;
	}

	/**
	 * A null runnable starts nothing and returns null, so callers must check the result before
	 * using the thread.
	 */
	public static Thread startThread(Runnable r) {
		Thread thread = null;
		if (r != null) {
			thread = new Thread(r);
			thread.start();
		}
		return thread;
	}

  /**
   * Returns a mutable ArrayList sized to the input; null or no arguments give an empty list, and
   * null elements are kept.
   */
  public static <E> ArrayList<E> listOf(E... elements) {
    ArrayList<E> output;

    if (elements == null || elements.length <= 0) {
      output = new ArrayList<E>(0);
    } else {
      output = new ArrayList<E>(elements.length);
      for (E element : elements) {
        output.add(element);
      }
    }

    return output;
  }

  /**
   * stillImageDetailsBeans must be non-empty, since get(0) is the fallback for any name findByName
   * misses, and a non-null optionNames must hold at least one name. When optionNames is null, it
   * defaults to every bean's name in list order. Example: names [A, B], where A has two spaces and
   * B has three, give A's two spaces plus B's first, three in all.
   */
  public static CustomizeProduct buildCustomizeProduct(int index, ProductVariant variant, List<ProductBuildOption> stillImageDetailsBeans, List<String> optionNames, int backgroundColor) {
    if (optionNames == null) {
      optionNames = new ArrayList<String>();
      for (ProductBuildOption productBean : stillImageDetailsBeans) {
        optionNames.add(productBean.getName());
      }
      logger.debug("Using default options: " + Arrays.toString(optionNames.toArray()));
    }
    ProductBuildOption result = ProductBuildOption.findByName(stillImageDetailsBeans, optionNames.get(0));
    ProductBuildOption resultBean = result == null ? stillImageDetailsBeans.get(0) : result;

    // The first SpaceResponse of each further option follows resultBean's own ones, in a new list:
    // the beans come from the API cache, and the photo selection and customize screens both build
    // from them.
    List<SpaceResponse> spaceResponses = new ArrayList<SpaceResponse>(resultBean.getSpaceResponses());
    for (int i = 1; i < optionNames.size(); i++) {
      ProductBuildOption tempBean = ProductBuildOption.findByName(stillImageDetailsBeans, optionNames.get(i));
      tempBean = tempBean == null ? stillImageDetailsBeans.get(0) : tempBean;
      // Each further bean must have at least one SpaceResponse, or get(0) throws.
      spaceResponses.add(tempBean.getSpaceResponses().get(0));
    }

    return new CustomizeProduct(spaceResponses, index, backgroundColor);
  }

	/**
	 * A null array or null entries are skipped, so callers can pass views that may not exist.
	 */
	public static void setViewsBackgroundColor(int color, View... views) {
    if (views != null) {
      for (View v : views) {
        if (v != null) v.setBackgroundColor(color);
      }
    }
  }

	public static void fadeIn(Context context, View view) {
		// isShown also needs every ancestor visible and the view attached, so a view hidden by its
		// parent is animated and set VISIBLE too. The animation is set before the visibility
		// change so it plays on the next draw.
		if (!view.isShown()) {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_fast));
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hideKeyboard(Context context, View... viewsToSearchForFocusFrom) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    if (viewsToSearchForFocusFrom != null) {
      for (View view : viewsToSearchForFocusFrom) {
        // Views are tried in order, and the loop ends at the first one whose window token let the
        // input method hide the keyboard; later views are not tried.
        if (view != null) if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) return;
      }
    }
  }

	@SuppressLint("DefaultLocale")
	public static void logMatrix(Matrix matrix, String heading) {
		DebugLog.debug("Matrix:" + heading);
		float[] values = new float[9];
		// getValues fills all nine entries in row-major order; the format prints the first two
		// rows, to four decimals.
		matrix.getValues(values);
		DebugLog.debug(String.format("%2.4f %2.4f %2.4f\n%2.4f %2.4f %2.4f", values[0], values[1], values[2], values[3], values[4], values[5]));
	}

	public static void setBackgroundResourceKeepPadding(View view, int resId) {

		// Padding is read first because setBackgroundResource can replace it with the new
		// drawable's own padding, as nine-patch backgrounds do.
		int paddingBottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingTop = view.getPaddingTop();

		view.setBackgroundResource(resId);

		// set all back to what they were
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

  // typefaces are cached per asset path
  public static void setTextViewFont(TextView tv, String fontPath) {
    // A null view or an empty path does nothing, and the view keeps its typeface.
    if (tv != null && StringUtils.isNotEmpty(fontPath)) {
      try {
        Typeface typeface = typefaceCache.get(fontPath);
        if (typeface == null) {
          typeface = Typeface.createFromAsset(tv.getContext().getAssets(), fontPath);
          typefaceCache.put(fontPath, typeface);
        }
        tv.setTypeface(typeface);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Sorts in place, ordering by Option.compareTo on each variant's option whose id equals
   * optionId, ignoring case. A variant without that option, or a null one, sorts after the others.
   */
  public static void sortVariantsByOption(List<ProductVariant> available, final String optionId) {
    Collections.sort(available, new Comparator<ProductVariant>() {

      private int compareVariants(ProductVariant lhs, ProductVariant rhs) {
        Option leftOption = null;
        Option rightOption = null;
        if (lhs != null) {
          // Only the first option with a matching id counts for each variant.
          for (Option option : lhs.getOptions()) {
            if (option.getOptionId().equalsIgnoreCase(optionId)) {
              leftOption = option;
              break;
            }
          }
        }
        if (rhs != null) {
          for (Option option : rhs.getOptions()) {
            if (option.getOptionId().equalsIgnoreCase(optionId)) {
              rightOption = option;
              break;
            }
          }
        }
        if (leftOption != null && rightOption != null) {
          return leftOption.compareTo(rightOption);
        } else {
          // Both missing gives 0. Collections.sort is stable, so such variants keep their relative
          // order at the end.
          return leftOption != null ? -1 : rightOption != null ? 1 : 0;
        }
      }

      @Override
      public int compare(ProductVariant lhs, ProductVariant rhs) {
        return compareVariants(lhs, rhs);
      }
    });
  }

  public static void setViewsVisible(boolean visible, View... views) {
    // Hidden means GONE, not INVISIBLE, so the views also give up their layout space.
    setViewsVisibility(visible ? View.VISIBLE : View.GONE, views);
  }

	public static boolean isPointInView(float x, float y, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		if ((x > viewX && x < (viewX + view.getWidth())) &&
			(y > viewY && y < (viewY + view.getHeight()))) {
			return true;
		} else {
			return false;
		}
	}

  public static boolean isSpecialOption(int optionId) {
    return optionId == Constants.ProductIds.r;
  }

  public static boolean isValidEmail(final CharSequence target) {
    // matches() requires the whole sequence to fit the pattern, so leading or trailing spaces
    // fail; null gives false.
    return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  public static boolean isCollectionEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

	public static boolean isKnownOption(int optionId) {
		return optionId == Constants.ProductIds.x ||
		 optionId == Constants.ProductIds.G ||
		 optionId == Constants.ProductIds.e ||
		 optionId == Constants.ProductIds.d ||
		 optionId == Constants.ProductIds.c ||
		 optionId == Constants.ProductIds.l ||
		 optionId == Constants.ProductIds.b ||
		 optionId == Constants.ProductIds.a ||
		 optionId == Constants.ProductIds.s ||
		 optionId == Constants.ProductIds.O ||
		 optionId == Constants.ProductIds.n ||
		 optionId == Constants.ProductIds.E ||
		 optionId == Constants.ProductIds.K ||
		 optionId == Constants.ProductIds.i ||
		 optionId == Constants.ProductIds.D ||
		 optionId == Constants.ProductIds.I ||
		 optionId == Constants.ProductIds.P ||
		 optionId == Constants.ProductIds.k ||
		 optionId == Constants.ProductIds.v ||
		 optionId == Constants.ProductIds.m ||
		 optionId == Constants.ProductIds.M;
	}

	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static boolean isNotCustomOption(int optionId) {
		return optionId != Constants.ProductIds.m && optionId != Constants.ProductIds.L && optionId != Constants.ProductIds.M;
	}

	public static int getScreenWidth(Context c) {
    DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
    // widthPixels follows the current orientation, so the result changes on rotation.
    return displayMetrics.widthPixels;
  }

	public static boolean isNotMatOption(int optionId) {
		return optionId != Constants.ProductIds.M && optionId != Constants.ProductIds.g;
	}

	public static int getHalfScreenWidth(Context context) {
    // Integer division drops the remainder: 1081 px gives 540.
    return getScreenWidth(context) / 2;
  }

	public static boolean isSizeOption(int optionId) {
		return optionId == Constants.ProductIds.x || optionId == Constants.ProductIds.G || optionId == Constants.ProductIds.O || optionId == Constants.ProductIds.n || optionId == Constants.ProductIds.E || optionId == Constants.ProductIds.K;
	}

  public static boolean isFramedOption(int optionId) {
    return optionId == Constants.ProductIds.r || optionId == Constants.ProductIds.B || optionId == Constants.ProductIds.C;
  }

	public static boolean isSecondaryOption(int optionId) {
		return optionId == Constants.ProductIds.F || optionId == Constants.ProductIds.u || optionId == Constants.ProductIds.H ||
                optionId == Constants.ProductIds.r ||
                optionId == Constants.ProductIds.J ||
                optionId == Constants.ProductIds.q ||
				optionId == Constants.ProductIds.B ||
				optionId == Constants.ProductIds.C;
	}

	public static boolean isFinishOption(int optionId) {
		return optionId == Constants.ProductIds.g ||
		 optionId == Constants.ProductIds.k ||
		 optionId == Constants.ProductIds.u ||
		 optionId == Constants.ProductIds.v ||
		 optionId == Constants.ProductIds.E ||
		 optionId == Constants.ProductIds.H ||
		 optionId == Constants.ProductIds.M;
	}

  public static boolean isCollectionNotEmpty(Collection<?> collection) {
    return !isCollectionEmpty(collection);
  }

	/**
	 * Shows a drop-down view sliding down from its top edge.
	 */
	public static void expandView(Context context, View view) {
		// Made visible before starting, so the view is laid out and drawn while it slides.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(slideAnimation(context, -1, 0));
	}

	/**
	 * Hides a drop-down view sliding it back up. As in fadeOut, the animation is set before the
	 * view is gone, so it still plays.
	 */
	public static void collapseView(Context context, View view) {
		view.setAnimation(slideAnimation(context, 0, -1));
		view.setVisibility(View.GONE);
	}

	private static Animation slideAnimation(Context context, float fromY, float toY) {
		// RELATIVE_TO_SELF makes fromY and toY fractions of the view's own height: -1 places it
		// one full height above its laid-out position, and 0 at it. X stays at 0.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		// The duration follows the platform's short animation time.
		animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
		return animation;
	}

  public static void fadeOut(Context context, View view) {
		// Only a view that is currently shown is faded; otherwise nothing changes, so a second
		// call has no effect.
		if (view.isShown()) {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_fast));
			view.setVisibility(View.GONE);
		}
	}

	public static void setViewsVisibility(int visibility, View... views) {
    if (views != null) {
      for (View v : views) {
        if (v != null) v.setVisibility(visibility);
      }
    }
  }

	public static SharedPreferences getAppPreferences(Context context) {
		// Every call uses the same file name and private mode, so all callers share one
		// preferences file that is private to the app.
		return context.getSharedPreferences("com.picture.app.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * 50 for any known option or ProductIds.g, 100 for all others.
	 */
	public static int getOpacityForOption(int optionId) {
    if (!isKnownOption(optionId) && optionId != Constants.ProductIds.g) {
      return 100;
    } else {
      return 50;
    }
  }

}
