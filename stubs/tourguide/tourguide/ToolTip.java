// Stand-in for TourGuide's ToolTip (tourguide.tourguide.ToolTip): the title and description shown by the target.
package tourguide.tourguide;

/**
 * Only title and description are kept; TourGuide's ToolTip also takes colours, gravity and
 * animations.
 */
public class ToolTip {

    String title;
    String description;

    public ToolTip() {
    }

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }
}
