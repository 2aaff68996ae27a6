// Stand-in for TourGuide's Pointer (tourguide.tourguide.Pointer): the circle drawn over the target.
package tourguide.tourguide;

import android.graphics.Color;

/**
 * No setters here, while TourGuide's Pointer also offers setColor and setGravity.
 */
public class Pointer {

    int color = Color.WHITE;

    public Pointer() {
    }
}
