/*
 * Part of the stand-in of the host program PolyScope: a pose value (metres and radians).
 */
package polyscope;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.Rotation;
import com.ur.urcap.api.domain.value.simple.Angle;

/**
 * Position [x, y, z] in metres and rotation vector [rx, ry, rz] in radians; angles in degrees are
 * converted.
 */
public class PoseImpl implements Pose, Rotation {
    private final double[] values;

    public PoseImpl(double... values) {
        this.values = values.clone();
    }

    public Rotation getRotation() {
        return this;
    }

    public double getRX(Angle.Unit unit) {
        return unit == Angle.Unit.DEG ? Math.toDegrees(values[3]) : values[3];
    }

    public double getRY(Angle.Unit unit) {
        return unit == Angle.Unit.DEG ? Math.toDegrees(values[4]) : values[4];
    }

    public double getRZ(Angle.Unit unit) {
        return unit == Angle.Unit.DEG ? Math.toDegrees(values[5]) : values[5];
    }

    /** @return [x, y, z, rx, ry, rz] */
    public double[] toArray() {
        return values.clone();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("p[");
        for (int i = 0; i < 6; i++) {
            text.append(i == 0 ? "" : ", ").append(values[i]);
        }
        return text.append("]").toString();
    }
}
