/*
 * Produces a bundle whose "option" entry is processOption applied to an empty JSON object, because
 * the builder has no settings to encode.
 */
package com.intel.context.option.terminalcontext;

import android.os.Bundle;

import com.intel.context.option.OptionBuilder;

/**
 *  设备状态的option配置类
 */
public class TerminalContextOptionBuilder extends OptionBuilder {
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        String option = "{}";
        bundle.putString("option", processOption(option));
        return bundle;
    }
}
