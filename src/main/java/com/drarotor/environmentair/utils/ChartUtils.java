/*
 * Computes the point on a circle of given centre and radius at an angle in degrees, for placing
 * arc ends. x moves by the cosine and y by the sine, so on a canvas where y grows downward, angles
 * increase clockwise.
 */
package com.drarotor.environmentair.utils;

import android.graphics.PointF;

public class ChartUtils {


    /**
     * Each quadrant branch reduces to an acute angle and applies signs, which equals cos and sin
     * of the full angle. For example, 120 gives 60 and the point (cirX − 0.5·radius, cirY +
     * 0.866·radius). The exact values at 90, 180 and 270 avoid float rounding.
     */
    public static PointF calcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle) {
        //将角度转换为弧度
        float arcAngle = (float) (Math.PI * cirAngle / 180.0);
        float arcX = 0;
        float arcY = 0;
        if (cirAngle < 90) {
            arcX = cirX + (float) Math.cos(arcAngle) * radius;
            arcY = cirY + (float) Math.sin(arcAngle) * radius;
        } else if (cirAngle == 90) {
            arcX = cirX;
            arcY = cirY + radius;
        } else if (cirAngle > 90 && cirAngle < 180) {
            float angle = (float) ((180 - cirAngle) * Math.PI / 180.0);
            arcX = cirX - (float) Math.cos(angle) * radius;
            arcY = cirY + (float) Math.sin(angle) * radius;
        } else if (cirAngle == 180) {
            arcX = cirX - radius;
            arcY = cirY;
        } else if (cirAngle > 180 && cirAngle < 270) {
            float angle = (float) ((cirAngle - 180) * Math.PI / 180.0);
            arcX = cirX - (float) Math.cos(angle) * radius;
            arcY = cirY - (float) Math.sin(angle) * radius;
        } else if (cirAngle == 270) {
            arcX = cirX;
            arcY = cirY - radius;
        } else {
            float angle = (float) ((360 - cirAngle) * Math.PI / 180.0);
            arcX = cirX + (float) Math.cos(angle) * radius;
            arcY = cirY - (float) Math.sin(angle) * radius;
        }
        return new PointF(arcX, arcY);
    }


    /**
     * The end angle is the start plus the sweep, modulo 360; start 300 with sweep 90 gives 30.
     */
    public static PointF calcArcEndPointXY(float cirX, float cirY, float radius, float startAngle, float sweepAngle) {
        float arcAngle = (sweepAngle + startAngle) % 360;
        return calcArcEndPointXY(cirX, cirY, radius, arcAngle);
    }


}
