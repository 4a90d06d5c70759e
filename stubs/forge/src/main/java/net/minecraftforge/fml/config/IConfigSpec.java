// Stand-in for Forge's IConfigSpec: a spec whose values a config file fills.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    void setConfig(CommentedConfig config);

    /** Puts the default (and comment) of every missing or invalid value into config; answers how many it fixed. */
    int correct(CommentedConfig config);
}
