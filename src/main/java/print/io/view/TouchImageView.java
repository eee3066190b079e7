package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView.ScaleType;

import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.imageloader.MyImageView;

import unnamed.DebugLog;
import unnamed.AppUtils;

/**
 * a more advanced ImageView
 */
@SuppressLint("ClickableViewAccessibility")
public class TouchImageView extends MyImageView {

    /**
     * Created on the class's first load, so it binds to that thread's looper; loading the class
     * off the main thread would break it.
     */
    static Handler mainHandler = new Handler();
    /**
     * bounds of the image, relative to the top-left corner of the view
     */
    RectF imageBounds = null;
    /**
     * not relative to the top-left corner of the view, just the actual pixel dimensions
     */
    RectF originalBounds = null;
    /**
     * set when a touch gesture starts or ends
     */
    private boolean touchActive;
    /**
     * scale listener, for the pinch and zoom effect
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * the layer which is associated with this image
     */
    private Layer layer;
    
    /**
     * The scale of corresponding layer
     */
    private double layerScale;

    /**
     * whether touch events should influence the image
     */
    private boolean editable;

    /**
     * Shared with the layer: scale, matrix and bitmap writes here change the layer's own
     * container.
     */
    LayerImageContainer container;
    private LayerImageContainer containerCopy;

    /**
     * width of the image (original, non-scaled)
     */
    private int imageWidth;
    /**
     * height of the image (original, non-scaled)
     */
    private int imageHeight;

    /**
     * width of the view
     */
    int viewWidth;
    /**
     * height of the view
     */
    int viewHeight;

    /**
     * last view width (for resizing)
     */
    private int lastWidth;
    /**
     * last view height (for resizing)
     */
    private int lastHeight;

    /**
     * whether the image may move outside of the crop bounds
     */
    boolean unconstrained;
    /**
     * semi-transparent black shading outside of the crop area
     */
    private Paint overlayPaint;
    /**
     * a solid color under the surface marking the crop area
     */
    private Paint overlayFill;
    /**
     * color drawn under the crop area, or -2 for none
     */
    private int overlayColor = -2;

    /**
     * the zoom or scale applied to this image
     */
    double zoomScale = 1.0;
    /**
     * the scale particularily to fit the image to the device
     */
    private double fitScale = 1.0;

    /**
     * the left edge of the crop rect within the view
     */
    double cropOffsetX;
    /**
     * the top edge of the crop rect within the view
     */
    double cropOffsetY;

    /**
     * width of the crop area
     */
    double cropWidth;
    /**
     * height of the crop area
     */
    double cropHeight;

    // max zoom out, for constrained bounds
    double minScale = 1.0;

    // temporary matrix values

    /**The matrix which represents all current transformations.*/
    Matrix imageMatrix;

    /** A temporary container to hold the transformation matrix' values*/
    private float[] matrixValues;

    // touch/drag variables

    /** The mode of the touch, used to determine the kind of action the user is intending.*/
    private int touchMode = 0;

    // last drag position and the position where the touch started
    private PointF lastPoint = new PointF();
    private PointF downPoint = new PointF();

    // touch/zoom variables

    private double focusX;

    private double focusY;

    /** Whether touch editing is temporarily disabled*/
    boolean touchDisabled;

    public TouchImageView(Context context) {
        this(context, null, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setLayer must be called before any touch or layout reaches fitToView, since imageMatrix,
     * layer and container start out null.
     */
    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        // MATRIX scale type is required, otherwise setImageMatrix would have no visible effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrixValues = new float[9];

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setAlpha(128);
        overlayPaint.setStyle(Style.FILL);

        setOnTouchListener(new OnTouchListener() {

            PointF point = new PointF();

            public boolean onTouch(View v, MotionEvent event) {
                if (!editable || touchDisabled) {
                    return false;
                }
                // The detector must see every event, including drag events, to track the start and
                // end of a pinch.
                scaleDetector.onTouchEvent(event);
                // While pinching, drag handling is skipped so a two-finger move does not also pan
                // the image.
                if (scaleDetector.isInProgress()) {
                	setImageMatrix(imageMatrix);
                    invalidate();
                    return true;
                }
                point.set(event.getX(), event.getY());

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // Mode 1 is drag, 2 is pinch (set in ScaleListener), and 0 is idle.
                    case MotionEvent.ACTION_DOWN: {
                        lastPoint.set(point);
                        downPoint.set(lastPoint);
                        touchMode = 1;
                        touchActive = true;
                        break;
                    }
                    // Lifting one finger of a pinch ends dragging, so the remaining finger does
                    // not jump the image.
                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = 0;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        int xDiff = (int) Math.abs(point.x - downPoint.x);
                        int yDiff = (int) Math.abs(point.y - downPoint.y);
                        // A release within 3 px of the press on both axes counts as a tap, not a
                        // drag.
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        touchActive = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (touchMode == 1) { // drag
                            double dx = point.x - lastPoint.x;
                            double dy = point.y - lastPoint.y;

                            lastPoint.set(point.x, point.y);

                            // limit panning if image bounds exceed the crop rect
                            if (!unconstrained) {
                                // Clamp the step so the image edge stops at the crop edge.
                                // Example: left at 90, crop left at 100, dx 20 becomes 10.
                                if (dx + imageBounds.left > cropOffsetX) {
                                    dx = cropOffsetX - imageBounds.left;
                                } else if (dx + imageBounds.right < cropOffsetX + cropWidth) {
                                    dx = cropOffsetX + cropWidth - imageBounds.right;
                                }

                                if (dy + imageBounds.top > cropOffsetY) {
                                    dy = cropOffsetY - imageBounds.top;
                                } else if (dy + imageBounds.bottom < cropOffsetY + cropHeight) {
                                    dy = cropOffsetY + cropHeight - imageBounds.bottom;
                                }
                            }

                            imageMatrix.postTranslate((float) dx, (float) dy);

                            // Bounds are refreshed only when constrained, since only the clamping
                            // reads them.
                            if (!unconstrained) {
                                imageMatrix.mapRect(imageBounds, originalBounds);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                setImageMatrix(imageMatrix);
                invalidate();

                return true; // indicate event was handled
            }

        });

    }

    /**
     * fits the view to the image, as well as applying a default transformation
     * to ensure that the image fills the bounds of the crop rect.
     * Also, remaps the image bounds to be relative to the top-left corner of the view.
     */
    private void fitToView() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // ensure there is actually something to transform
        if ((lastWidth == viewWidth && lastHeight == viewHeight) || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // remember last view bounds, for resizing
        lastWidth = viewWidth;
        lastHeight = viewHeight;

        Drawable drawable = getDrawable();

        // Without a drawable or with a zero intrinsic size there is nothing to scale.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }

        // remember the size of the image, that we're transforming
        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();

        // After a resize the matrix is in view pixels of the old fit: that fit is taken off
        // first, as getCroppedBitmap does, so that the new one is not applied on top of it.
        if (cropWidth != 0) {
            imageMatrix.postTranslate((float) -cropOffsetX, (float) -cropOffsetY);
            imageMatrix.postScale((float) (1.0 / fitScale), (float) (1.0 / fitScale));
        }

        // leftover space around the scaled image
        double leftoverX = viewWidth - zoomScale * imageWidth;
        double leftoverY = viewHeight - zoomScale * imageHeight;

        // centering offsets
        double dx = leftoverX / 2;
        double dy = leftoverY / 2;

        // fit so that we can see the entire crop rect
        cropWidth = layer.getWidth() * layerScale;
        cropHeight = layer.getHeight() * layerScale;
        double scaleX = viewWidth / cropWidth;
        double scaleY = viewHeight / cropHeight;

        // crop rect has scaled and now there is padding at the edges
        fitScale = Math.min(scaleX, scaleY) * 0.75;

        // scale and translate these values
        cropWidth *= fitScale;
        cropHeight *= fitScale;

        zoomScale = container.scale;
        // A container scale of -1 means not yet set; the fit scale becomes the starting zoom and
        // is written back to the container.
        if (zoomScale == -1) {
            zoomScale = fitScale;
        }
        if (container.scale == -1) {
            container.scale = zoomScale;
        }

        // Center the crop rect in the view. Example: view 800, crop 450 gives an offset of 175.
        cropOffsetX = (viewWidth - cropWidth) / 2;
        cropOffsetY = (viewHeight - cropHeight) / 2;

        // The saved matrix is stored in unscaled crop coordinates; scaling, then translating, maps
        // it into view pixels. This is the inverse of the step in getCroppedBitmap.
        imageMatrix.postScale((float) fitScale, (float) fitScale);

        // position the image at the crop rect
        imageMatrix.postTranslate((float) cropOffsetX, (float) cropOffsetY);

        if (!unconstrained) {
            // The image bounds in view coordinates are used for clamping during drag and pinch.
            originalBounds = new RectF(0, 0, imageWidth, imageHeight);
            imageBounds = new RectF();
            imageMatrix.mapRect(imageBounds, originalBounds);
        }

        setImageMatrix(imageMatrix);

        minScale = computeMinScale();
    }

    /**
     * Computes the minimum zoom so that the image can never zoom out to a point
     * where there is empty space in the crop area.
     *
     * @return a minimum zoom
     */
	private double computeMinScale() {
		// The smallest zoom at which the image still covers the crop: current zoom times the
		// larger crop-to-image ratio. Example: zoom 2, crop 400 wide, image 800 wide gives a ratio
		// of 0.5, so the minimum zoom is 1.
		// Unconstrained images keep no bounds and have no minimum zoom.
		if (unconstrained) {
			return minScale;
		}
		imageMatrix.mapRect(imageBounds, originalBounds);

		if (!unconstrained) {
			double newMaxScaleX = cropWidth / imageBounds.width();
			double newMaxScaleY = cropHeight / imageBounds.height();

			imageMatrix.mapRect(imageBounds, originalBounds);
		}
		double newMaxScaleX = cropWidth / imageBounds.width();
		double newMaxScaleY = cropHeight / imageBounds.height();

		return zoomScale * Math.max(newMaxScaleX, newMaxScaleY);
	}

	/** A pending redraw task. */
	Runnable redrawTask = new Runnable() {
		@Override
		public void run() {
			setImageMatrix(imageMatrix);
			pendingRedraws.decrementAndGet();
		}
	};

	/** The number of redraw tasks which are currently in the queue.*/
	AtomicInteger pendingRedraws = new AtomicInteger(0);
	/**
	 * @return a Runnable which causes a redraw to occur.
	 */
	public Runnable createRedrawTask() {
		return new Runnable() {

			@Override
			public void run() {
				setImageMatrix(imageMatrix);
			}
		};
	}

	/** Sets the layer to be modified.
	 * @param layer The layer
	 * @param layerScale the scale of the layer
	 * @param unconstrained whether this image is unconstrained from the computed dimensions of the crop rect
	 * @param color A color if it should be overlaid over the image
	 */
	public void setLayer(Layer layer, double layerScale, boolean unconstrained, int color) {
        this.layer = layer;
        this.container = layer.getContainer();
        this.containerCopy = new LayerImageContainer();
        containerCopy.copyFrom(container);
        this.layerScale = layerScale;

        // A copy, so edits do not touch the container's matrix until getCroppedBitmap saves it.
        imageMatrix = new Matrix(container.matrix);

		setImageBitmap(container.fullBitmap);

		this.unconstrained = unconstrained;

		this.overlayColor = color;
		// -2 marks no fill color, so overlayFill is created only when a color is given.
		if (color != -2) {
			overlayFill = new Paint();
			overlayFill.setColor(color);
			overlayFill.setStyle(Style.FILL);
		}

		fitToView();
	}

	/**
	 * Captures the image as a bitmap, effectively cropping the image to the crop rect.
	 * @return a bitmap representing the crop rect.
	 */
	public Bitmap getCroppedBitmap() {
		// Cropping reads the rendered view: the drawing cache is cut at the crop rect, then scaled
		// by 1/fitScale back to layer size. Example: a 450 px crop with fitScale 1.125 becomes 400
		// px.
		// A copy: the view's own draw matrix stays in view pixels while this one is converted.
		Matrix imageMatrix = new Matrix(this.getImageMatrix());
		imageMatrix.getValues(matrixValues);

		double transX = matrixValues[Matrix.MTRANS_X];
		double transY = matrixValues[Matrix.MTRANS_Y];

		
		if (container.fullBitmap != null) {
            DebugLog.debug("Bitmap: W:" + container.fullBitmap.getWidth() + " H:" + container.fullBitmap.getHeight());
		}

        DebugLog.debug("Crop:   X1:" + (int) ((cropOffsetX - transX) / zoomScale) + " Y1:" + (int) ((cropOffsetY - transY) / zoomScale));
        DebugLog.debug("        X2:" + (int) (cropWidth / zoomScale) + " Y2:" + (int) (cropHeight / zoomScale));

        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        buildDrawingCache();

        Bitmap croppedBitmap = Bitmap.createBitmap(getDrawingCache(), (int) cropOffsetX, (int) cropOffsetY, (int) cropWidth, (int) cropHeight);

		croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, (int) (Math.ceil(croppedBitmap.getWidth()  / fitScale )), (int) (Math.ceil(croppedBitmap.getHeight() / fitScale )), true);

		container.bitmap = croppedBitmap;


        DebugLog.debug("cropped... cropRectOffsetX:"+ cropOffsetX+" cropRectOffsetY:"+ cropOffsetY);
        DebugLog.debug("cropped... transX:" + transX +" transY:"+ transY);

		// convert the matrix back to unscaled crop coordinates and save it
		imageMatrix.postTranslate((float) -cropOffsetX, (float) -cropOffsetY);
		imageMatrix.postScale((float) (1.0 / fitScale), (float) (1.0 / fitScale));
		container.matrix = new Matrix(imageMatrix);
		container.isMatrixInitialized = true;
		AppUtils.logMatrix(container.matrix, "saving matrix:");
        destroyDrawingCache();

		return croppedBitmap;
	}

	/**
	 * Gets the croppped bitmap along with any modifications that have been made on the image
	 * @return a LayerImageContainer holding the bitmap and its transformation
	 */
	public LayerImageContainer getCroppedContainer() {
		// Called for its side effect, which stores the cropped bitmap and matrix in the container.
		getCroppedBitmap();
		return container;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		// The fill is drawn before the image so it shows only through transparent pixels.
		if (overlayColor != -2) {
			canvas.drawRect((float) cropOffsetX, (float) cropOffsetY, (float) (cropOffsetX + cropWidth), (float) (cropOffsetY + cropHeight), overlayFill);
		}
		super.onDraw(canvas);
		// Four rectangles shade the areas above, right of, left of and below the crop rect.
		canvas.drawRect(0, 0, viewWidth, (float) cropOffsetY, overlayPaint);
		canvas.drawRect((float) (cropOffsetX + cropWidth), (float) cropOffsetY, viewWidth, (float) (cropOffsetY + cropHeight), overlayPaint);
		canvas.drawRect(0, (float) cropOffsetY, (float) cropOffsetX, (float) (cropOffsetY + cropHeight), overlayPaint);
		canvas.drawRect(0, (float) (cropOffsetY + cropHeight), viewWidth, viewHeight, overlayPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		fitToView();
	}

    /**
     * Turns the image a quarter clockwise about the centre of the crop rect. When constrained, it
     * is then zoomed and shifted just enough to cover the crop rect again.
     */
    public void rotate() {
        float centerX = (float) (cropOffsetX + cropWidth / 2);
        float centerY = (float) (cropOffsetY + cropHeight / 2);
        imageMatrix.postRotate(90, centerX, centerY);

        if (!unconstrained) {
            imageMatrix.mapRect(imageBounds, originalBounds);
            double cover = Math.max(cropWidth / imageBounds.width(), cropHeight / imageBounds.height());
            if (cover > 1) {
                imageMatrix.postScale((float) cover, (float) cover, centerX, centerY);
                container.scale *= cover;
                zoomScale *= cover;
                imageMatrix.mapRect(imageBounds, originalBounds);
            }
            // same shift back onto the crop rect as after a pinch
            double translateX = 0;
            double translateY = 0;
            if (imageBounds.left > cropOffsetX) {
                translateX = cropOffsetX - imageBounds.left;
            } else if (imageBounds.right < cropOffsetX + cropWidth) {
                translateX = cropOffsetX + cropWidth - imageBounds.right;
            }
            if (imageBounds.top > cropOffsetY) {
                translateY = cropOffsetY - imageBounds.top;
            } else if (imageBounds.bottom < cropOffsetY + cropHeight) {
                translateY = cropOffsetY + cropHeight - imageBounds.bottom;
            }
            imageMatrix.postTranslate((float) translateX, (float) translateY);
            minScale = computeMinScale();
        }

        setImageMatrix(imageMatrix);
        invalidate();
    }

    /**
     * Sets the image to be editable or non-editable
     */
    public void setEnabledForEditing(boolean enabled) {
        this.editable = enabled;
    }

    /**
     * Listener that responds to pinch and zoom gestures
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            double scaleFactor = detector.getScaleFactor();

            // limit the zoom
            if (!unconstrained && scaleFactor * container.scale <= minScale) {
                return true;
            }

            // The container scale and the view zoom are updated together so the minimum zoom check
            // stays consistent.
            container.scale *= scaleFactor;
            zoomScale *= scaleFactor;

            // remember the focal point of the gesture
            focusX = (detector.getFocusX());
            focusY = (detector.getFocusY());

            // apply matrix translations and scaling and set on the view.
            imageMatrix.postScale((float) scaleFactor, (float) scaleFactor, detector.getFocusX(), detector.getFocusY());

            if (!unconstrained) {
                imageMatrix.mapRect(imageBounds, originalBounds);

                double imageRight = imageBounds.right;
                double imageBottom = imageBounds.bottom;
                double cropRight = cropOffsetX + cropWidth;
                double cropBottom = cropOffsetY + cropHeight;

                double translateX = 0;
                double translateY = 0;

                // After scaling about the focus point, shift the image back so it still covers the
                // crop rect on each axis.
                if (imageBounds.left > cropOffsetX) {
                    translateX = cropOffsetX - imageBounds.left;
                } else if (imageRight < cropRight) {
                    translateX = cropRight - imageRight;
                }
                if (imageBounds.top > cropOffsetY) {
                    translateY = cropOffsetY - imageBounds.top;
                } else if (imageBottom < cropBottom) {
                    translateY = cropBottom - imageBottom;
                }
                if (translateX != 0 || translateY != 0) {
                    imageMatrix.postTranslate((float) translateX, (float) translateY);
                    imageMatrix.mapRect(imageBounds, originalBounds);
                }
            }
            return true;
        }

    }

}
