/*
 * Custom TextView that paints one alarm as a square icon. The background image comes from the job;
 * onDraw then adds a faint star for special jobs, a name label, and a time bar. While the alarm
 * runs, the bar fills as time passes and shows the time left. Otherwise it shows the planned
 * duration. The static textPaint is shared by every instance and by the static drawing helpers.
 */
package src.schimi.dsotimer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.type.Buff;

public class DSOIconView extends TextView {

	private int defaultTextSize = 10;
	private Context context;

	private int timeBarTopOffset = 20;
	private int timeBarBottomOffset = 10;
	private int nameLabelTopOffset = 35;
	private int nameLabelBottomOffset = 20;

	private float getSizeForDensity(float size) {
		return Tools.getSizeForDensity(context, size);
	}

	public DSOIconView(Context context) {
		super(context);
		this.context = context;

		// skalieren
		textPaint.setTextSize(getSizeForDensity(size));
		this.setPadding(2, 2, 2, 2);
	}

	private AlarmData alarm;

	/**
	 * Must be called before the view is drawn, since onDraw reads the alarm and its job without a
	 * null check.
	 */
	public void setAlarmData(AlarmData alarm) {
		this.alarm = alarm;

		setBackgroundDrawable(getResources().getDrawable(
				alarm.getJob().getResourceDrawable()));
	}

	public AlarmData getAlarm() {
		return alarm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// nur auf true spezial = auf halbe zeit
		if (alarm.getJob().isSpecial()) {
			Paint p = new Paint(textPaint);
			p.setAlpha(80);
			Drawable image = getResources().getDrawable(R.drawable.star);
			BitmapDrawable bDrawable = ((BitmapDrawable) image);
			Bitmap bitmap = bDrawable.getBitmap();
			canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2,
					getSizeForDensity(10), p);
		}

		float offset = getSizeForDensity(10);
		RectF rec = new RectF(offset, getHeight()
				- getSizeForDensity(timeBarTopOffset), getWidth() - offset,
				getHeight() - getSizeForDensity(timeBarBottomOffset));

		// text

		Paint p = new Paint(textPaint);
		p.setColor(Color.WHITE);
		p.setTextSize(Tools.getSizeForDensity(context, defaultTextSize));

		// A Buff with a non-empty target name shows that name instead of the subtype name.
		String name = alarm.getJob().getSubType().getName(context);
		if (alarm.getJob() instanceof Buff) {
			Buff b = (Buff) alarm.getJob();
			if (b.getBuffTargetName() != null
					&& !b.getBuffTargetName().equals("")) {
				name = b.getBuffTargetName();
			}
		}

		drawStringCenteredAt(name, canvas, new RectF(offset, getHeight()
				- getSizeForDensity(nameLabelTopOffset), getWidth() - offset,
				getHeight() - getSizeForDensity(nameLabelBottomOffset)), p);

		if (alarm.isRunning()) {
			float maxWidth = getWidth() - offset * 2;
			// The elapsed share is cut to whole percent: with a 10-minute duration (600000 ms) and
			// 150000 ms left, 150000*100/600000 = 25, so width is 0.75 of maxWidth.
			float width = maxWidth
					* (int) (100 - (alarm.getRemainingTime() * 100 / (alarm
							.getDuration() * 60 * 1000))) / 100f;
			Paint p2 = new Paint(textPaint);
			p2.setColor(Color.GREEN);
			// The green bar is drawn at full width first. This yellow rectangle then covers the
			// left part, whose width matches the time still left, so green shows only on the right
			// for elapsed time.
			RectF rec2 = new RectF(offset, getHeight()
					- getSizeForDensity(timeBarTopOffset), getWidth() - offset
					- width, getHeight()
					- getSizeForDensity(timeBarBottomOffset));
			canvas.drawRect(rec, p2);
			canvas.drawRect(rec2, textPaint);

			p.setColor(Color.BLACK);
			drawStringCenteredAt(alarm.getTimeToEnd(), canvas, rec, p);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rec, p);
		} else {
			Paint p3 = new Paint(textPaint);
			p3.setColor(Color.WHITE);
			p3.setTextSize(Tools.getSizeForDensity(context, defaultTextSize));
			drawStringCenteredAt(alarm.getDurationAsString(), canvas, rec, p3);
		}

	}

	static Paint drawRectBorderPaint = new Paint();

	public static void drawRectBorder(Canvas c, RectF rec, int color, int alpha) {
		drawRectBorderPaint.setColor(color);
		drawRectBorderPaint.setAlpha(alpha);
		drawRectBorderPaint.setStrokeWidth(4);
		drawRectBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawRoundRect(rec, 5, 5, drawRectBorderPaint);
	}

	public static int size = 100;
	public static Paint textPaint;
	public static int neonBlue = Color.argb(250, 77, 77, 255);
	static {
		textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(size);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

	}

	public static void drawStringCenteredAt(String str, Canvas c, RectF rec,
			Paint paint) {
		Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
		paint.getFontMetrics(fontMetrics);

		// Dx = width of the string
		// Dy = vertical offset to center the text on the baseline
		float Dx = paint.measureText(str);
		// Ascent is negative, so with ascent -30 and descent 8 the baseline moves 11 below the
		// centre, which centres the glyph body vertically.
		float Dy = -(fontMetrics.ascent + fontMetrics.descent) / 2;

		c.drawText(str, rec.centerX() - Dx / 2, rec.centerY() + Dy, paint);// genau
																			// mittig
																			// erzeugen
	}
}
