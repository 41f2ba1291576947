package fragments;

/**
 * A page that back closes outright, without asking the page first.
 */
public class PlainFragment extends BaseFragment {
}
