/*
 * Shows an AdController's ad full screen. onCreate finds the controller registered under the
 * intent's id and moves its AdView into a container. It then builds a FullscreenLayouter over a
 * root FrameLayout and links the controller to it through an AdHost, so later errors, sound
 * toggles and closes reach this layouter. Start, resume and pause go to the layouter, and a
 * finishing destroy closes the ad.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.AdSession;
import com.elvovia.ad.internal.ad.FormatConfigSelector;
import com.elvovia.ad.internal.ad.fullscreen.BasicFullscreenConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenConfig;
import com.elvovia.ad.internal.layouter.FullscreenLayouter;
import com.elvovia.ad.internal.soundstate.SoundStateHolder;
import com.elvovia.ad.internal.view.AdView;
import com.elvovia.ad.internal.view.AdViewContainer;
import com.elvovia.ad.internal.view.ViewUtil;

import java.util.HashMap;

/* The fullscreen ad: the controller's view with the buttons and custom layout of its format's config. */
public final class AdActivity extends Activity {
    static final String EXTRA_ID = "controller";
    /* Controllers shown by AdController.show, by the id their intent carries, until closed. */
    static final HashMap<Integer, AdController> controllers = new HashMap<>();

    public FullscreenLayouter layouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's id must be one that AdController.show registered; this map is the only
        // route from the intent to its controller.
        AdController controller = controllers.get(getIntent().getIntExtra(EXTRA_ID, 0));
        AdView adView = controller.adView;
        AdHost host = new AdHost(this, controller);
        AdViewContainer container = new AdViewContainer(this);
        // A view can have only one parent, so the ad view is detached from wherever it was shown
        // before it is added here.
        ViewUtil.removeFromParent(adView);
        container.addView(adView);
        // Each size change (rotation included) rebuilds the buttons and resizes the custom layout.
        FrameLayout root = new FrameLayout(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Posted so that the rebuild runs after the layout pass that reported the new
                // size, not inside it.
                post(() -> {
                    layouter.buildLayout(w, h);
                    layouter.customLayoutView.setLayoutParams(layouter.createCustomLayoutParams(w, h));
                });
            }
        };
        root.addView(container);
        // The slot's format type picks the config; a FullscreenConfig gets its own LayoutConfig
        // constructor, any other config the basic one.
        BasicFullscreenConfig config =
                FormatConfigSelector.select(adView.adInfo.ad, controller.slotConfig.formatType).fullscreenConfig;
        layouter = new FullscreenLayouter(root, this, new AdSession(this), new SdkLogger(), adView,
                adView.adInfo, config instanceof FullscreenConfig
                        ? new FullscreenLayouter.LayoutConfig((FullscreenConfig) config)
                        : new FullscreenLayouter.LayoutConfig(config),
                container, host, new SoundStateHolder(adView), controller.viewabilityMonitor);
        host.layouter = layouter;
        // Starts at 0x0; the first onSizeChanged sets the real size.
        root.addView(layouter.customLayoutView, layouter.createCustomLayoutParams(0, 0));
        // From here the controller sends movie errors and sound toggles through this host's
        // layouter, until closeAd clears host.
        controller.host = host;
        controller.layoutView = layouter.customLayoutView.layoutView;
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        layouter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        layouter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        layouter.onPause();
    }

    /* Leaving by back closes the ad as the close button does. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change is not finishing, so it leaves the ad open.
        if (isFinishing()) {
            layouter.onCloseAd();
        }
    }
}
