/*
 * Re-exports the module's animation resource ids from the generated R class as public constants in
 * enter and exit pairs, so code elsewhere can refer to them without that R class.
 */
package com.fenravo.sanomakit.content.firstuse;

/**
 * Animation resources used in the FirstUse module
 */
public final class FirstUseAnimations {
    public static final int fue_activity_finish_enter = R.anim.fue_activity_finish_enter;
    public static final int fue_activity_finish_exit = R.anim.fue_activity_finish_exit;
    public static final int fue_default_enter = R.anim.fue_default_enter;
    public static final int fue_default_exit = R.anim.fue_default_exit;
    public static final int fue_finish_enter = R.anim.fue_finish_enter;
    public static final int fue_finish_exit = R.anim.fue_finish_exit;
}
