package com.fenravo.sanomakit.account.base;

import androidx.fragment.app.Fragment;

/**
 * Base account view fragment, to be extended by an account backend implementation.
 */
public class SKAccountView extends Fragment {
}
