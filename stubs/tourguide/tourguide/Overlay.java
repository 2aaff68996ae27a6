// Stand-in for TourGuide's Overlay (tourguide.tourguide.Overlay): the tinted layer over the screen.
package tourguide.tourguide;

/**
 * With no setBackgroundColor call the colour stays 0, fully transparent, unlike TourGuide's tinted
 * default.
 */
public class Overlay {

    int backgroundColor;

    public Overlay() {
    }

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
