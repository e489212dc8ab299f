/*
 * Recording overlay drawn entirely in onDraw. setAmplitude stores a clamped level and
 * setMoveUpCancel stores whether the finger has moved into the cancel area. Each setter calls
 * invalidate, so the next draw shows a tinted background, up to seven stacked bars for the level,
 * and a hint line matching the state.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay shown while a voice message records: bars that follow the microphone's amplitude,
 * and a hint that tells whether letting go sends or cancels.
 */
public class VoiceView extends View {

    private static final int BARS = 7;
    /**
     * Top of the amplitude range accepted here; the setter clamps input to 0..32767.
     */
    private static final int MAX_AMPLITUDE = 32767;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int amplitude;
    private boolean moveUpCancel;

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAmplitude(int amplitude) {
        // Out-of-range input is clamped. For example, -5 becomes 0 (no bars), and 40000 becomes
        // 32767 (all seven bars).
        this.amplitude = Math.max(0, Math.min(amplitude, MAX_AMPLITUDE));
        invalidate();
    }

    public void setMoveUpCancel(boolean moveUpCancel) {
        this.moveUpCancel = moveUpCancel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background colour depends on the cancel state, so the two states look clearly
        // different.
        canvas.drawColor(moveUpCancel ? 0xCCB03030 : 0xAA000000);
        // Rounds up so any non-zero level shows at least one bar. Example: 16384 gives 7 × 16384 /
        // 32767 ≈ 3.5, which rounds up to 4 bars.
        int shown = (int) Math.ceil(BARS * amplitude / (double) MAX_AMPLITUDE);
        // The seven bar slots share the top half of the view's height.
        float barHeight = getHeight() / 2f / BARS;
        float left = getWidth() * 0.3f;
        for (int i = 0; i < shown; i++) {
            float bottom = getHeight() * 0.6f - i * barHeight;
            // Bars stack upward from 60% of the height, each one 0.05 of the view width wider than
            // the one below. Each bar is filled over 60% of its slot, leaving a gap between bars.
            canvas.drawRect(left, bottom - barHeight * 0.6f, left + getWidth() * (0.1f + 0.05f * i), bottom, barPaint);
        }
        // The first string is shown in the cancel state and the second otherwise, centred at 85%
        // of the height.
        canvas.drawText(moveUpCancel ? "松开手指，取消发送" : "手指上滑，取消发送", getWidth() / 2f, getHeight() * 0.85f, textPaint);
    }
}
