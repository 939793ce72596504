/*
 * An empty AndroidX Fragment subclass; it adds no fields or behavior.
 */
package app.shared.core;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
