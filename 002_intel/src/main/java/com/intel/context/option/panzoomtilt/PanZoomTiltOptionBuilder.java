/*
 * Produces a bundle whose "option" entry is processOption applied to an empty JSON object, since
 * the builder exposes no settings.
 */
package com.intel.context.option.panzoomtilt;

import android.os.Bundle;

import com.intel.context.option.OptionBuilder;

/**
 * 手掌摇动的option配置类
 */
public class PanZoomTiltOptionBuilder extends OptionBuilder {

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        String option = "{}";
        bundle.putString("option", processOption(option));

        return bundle;
    }
}
