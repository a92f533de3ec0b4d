// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
// Draws the data set's slices (as a ring when the hole is on) with their values, the centre text,
// the description at the bottom right and the legend to the right; a tap selects a slice.
package org.x.pieview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private final float dp;
	private PieData data;
	private OnChartValueSelectedListener listener;
	private boolean usePercentValues, drawHole = true, holeTransparent, drawCenterText = true;
	private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
	private float descriptionTextSize = 9f, centerTextSize = 12f;
	private int descriptionColor = Color.BLACK, transparentCircleColor = Color.WHITE, centerTextColor = Color.BLACK;
	private String description = "", centerText = "";
	private int highlighted = -1;
	private float cx, cy, radius;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = context.getResources().getDisplayMetrics().density;
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setHoleColorTransparent(boolean enabled) {
		holeTransparent = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	/** Turning by drag is not offered by this stand-in. */
	public void setRotationEnabled(boolean enabled) {
	}

	/** In dp. */
	public void setDescriptionTextSize(float size) {
		descriptionTextSize = size;
	}

	/** Only used for turning by drag, which this stand-in does not offer. */
	public void setDragDecelerationFrictionCoef(float coef) {
	}

	/** In percent of the chart's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	/** In percent of the chart's radius: a light ring drawn from the hole out to it. */
	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	/** In dp. */
	public void setCenterTextSize(float size) {
		centerTextSize = size;
	}

	public void setDescriptionColor(int color) {
		descriptionColor = color;
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
	}

	public void setCenterTextColor(int color) {
		centerTextColor = color;
	}

	public void setDescription(String text) {
		description = text;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		listener = l;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(PieData data) {
		this.data = data;
		highlighted = -1;
		invalidate();
	}

	/** Shown at once: this stand-in does not animate. */
	public void animateX(int durationMillis, Easing.EasingOption option) {
		invalidate();
	}

	/** Selects the slice each highlight names; highlights naming no slice are ignored. */
	public void highlightValues(Highlight[] highs) {
		highlighted = -1;
		for (Highlight h : highs) {
			for (int i = 0; data != null && h.dataSetIndex == 0 && i < data.set.entries.size(); i++) {
				if (data.set.entries.get(i).xIndex == h.xIndex) {
					highlighted = i;
				}
			}
		}
		invalidate();
	}

	private float total() {
		float total = 0;
		for (Entry e : data.set.entries) {
			total += e.val;
		}
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.set.entries.isEmpty()) {
			return;
		}
		List<Entry> entries = data.set.entries;
		float total = total();
		// Legend to the right: a colour square and the label per slice.
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(12 * dp);
		paint.setTextAlign(Paint.Align.LEFT);
		float form = 10 * dp, labelWidth = 0;
		for (String label : data.xVals) {
			labelWidth = Math.max(labelWidth, paint.measureText(label));
		}
		float legendLeft = getWidth() - labelWidth - form - legend.xEntrySpace * dp - legend.xOffset * dp - 4 * dp;
		float lineHeight = paint.getFontSpacing();
		float y = legend.yOffset * dp + lineHeight;
		for (int i = 0; i < entries.size() && i < data.xVals.size(); i++) {
			paint.setColor(color(i));
			canvas.drawRect(legendLeft, y - form, legendLeft + form, y, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(data.xVals.get(i), legendLeft + form + legend.xEntrySpace * dp, y, paint);
			y += lineHeight + legend.yEntrySpace * dp;
		}
		// Slices.
		float shift = data.set.selectionShift * dp;
		cx = legendLeft / 2;
		cy = getHeight() / 2f;
		radius = Math.min(legendLeft, getHeight()) / 2f - shift;
		float inner = drawHole ? radius * holeRadius / 100 : 0;
		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = entries.get(i).val / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2);
			float dx = i == highlighted ? (float) Math.cos(mid) * shift : 0;
			float dy = i == highlighted ? (float) Math.sin(mid) * shift : 0;
			float r = (radius + inner) / 2;
			paint.setColor(color(i));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius - inner);
			canvas.drawArc(new RectF(cx + dx - r, cy + dy - r, cx + dx + r, cy + dy + r),
					angle + data.set.sliceSpace / 2, Math.max(0, sweep - data.set.sliceSpace), false, paint);
			angle += sweep;
		}
		if (drawHole) {
			float outer = radius * transparentCircleRadius / 100;
			paint.setColor(transparentCircleColor);
			paint.setAlpha(100);
			paint.setStrokeWidth(outer - inner);
			canvas.drawCircle(cx, cy, (outer + inner) / 2, paint);
			paint.setStyle(Paint.Style.FILL);
			if (!holeTransparent) {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(cx, cy, inner, paint);
			}
		}
		// Values in the middle of each slice.
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(data.valueTextSize * dp);
		paint.setColor(data.valueTextColor);
		angle = rotationAngle;
		for (Entry e : entries) {
			float sweep = e.val / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2);
			float r = (radius + inner) / 2;
			float value = usePercentValues ? e.val / total * 100 : e.val;
			canvas.drawText(data.formatter != null ? data.formatter.format(value) : String.valueOf(value),
					cx + (float) Math.cos(mid) * r, cy + (float) Math.sin(mid) * r + paint.getTextSize() / 3, paint);
			angle += sweep;
		}
		if (drawHole && drawCenterText) {
			paint.setTextSize(centerTextSize * dp);
			paint.setColor(centerTextColor);
			canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(descriptionTextSize * dp);
		paint.setColor(descriptionColor);
		canvas.drawText(description, getWidth() - 8 * dp, getHeight() - 8 * dp, paint);
	}

	private int color(int i) {
		List<Integer> colors = data.set.colors;
		return colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size());
	}

	/** A tap on a slice selects it (a second tap clears it); a tap elsewhere clears the selection. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data == null || event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float dx = event.getX() - cx, dy = event.getY() - cy;
		double distance = Math.sqrt(dx * dx + dy * dy);
		int hit = -1;
		if (distance <= radius && distance >= (drawHole ? radius * holeRadius / 100 : 0)) {
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
			angle = ((angle % 360) + 360) % 360;
			float total = total(), start = 0;
			for (int i = 0; i < data.set.entries.size() && hit < 0; i++) {
				start += data.set.entries.get(i).val / total * 360f;
				if (angle < start) {
					hit = i;
				}
			}
		}
		highlighted = hit == highlighted ? -1 : hit;
		invalidate();
		if (listener != null && highlighted >= 0) {
			Entry e = data.set.entries.get(highlighted);
			listener.onValueSelected(e, 0, new Highlight(e.xIndex, 0, -1));
		} else if (listener != null) {
			listener.onNothingSelected();
		}
		return true;
	}
}
