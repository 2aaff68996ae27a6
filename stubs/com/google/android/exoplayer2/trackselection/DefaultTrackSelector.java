// Stand-in for ExoPlayer 2 (r2.5): the default track selector and its parameters (preferred audio language).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new Parameters(null);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        // Only stored; unlike ExoPlayer, setting parameters here triggers no new track selection.
        this.parameters = parameters;
    }

    public static final class Parameters {
        public final String preferredAudioLanguage;

        private Parameters(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public Parameters withPreferredAudioLanguage(String preferredAudioLanguage) {
            return new Parameters(preferredAudioLanguage);
        }
    }
}
