/*
 * Hosts the vote form in a bare FragmentActivity that records each submitted vote, then drives it
 * as a user would. The multiple-choice switch is tried first and only raises a toast. The subject
 * field and the two option fields found in the content layout are filled. The publish button turns
 * on only once both options have text. Publishing hands the host a bean whose subject, options in
 * field order and vote type 1 are checked.
 */
package com.bralefen.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The vote form (no first-commit screen hosts it; hosted here as its publish screen would be): a
 * subject and two options make it ready and go to the host; multiple choice is refused with two
 * options.
 */
@RunWith(RobolectricTestRunner.class)
public class VotePublishFragmentTest {

    /** The publish screen the form reports to. */
    public static class Host extends FragmentActivity implements VotePublishFragment.VotePublishFragmentListener {
        /**
         * Each onSubmit appends here, so after one publish the vote is at index 0.
         */
        final List<VotePublishBean> submitted = new ArrayList<>();

        /**
         * The remaining callbacks do nothing; the test asserts nothing they would trigger.
         */
        @Override public void onFragmentReady() { }
        @Override public void onTopicInput() { }
        @Override public void onMentionInput() { }
        @Override public void onPicAddRequested(int remaining, List<? extends Uri> selectedPics) { }
        @Override public void onClosingTimeClick() { }
        @Override public void onSubmit(List<? extends Uri> pics, VotePublishBean publishData) {
            submitted.add(publishData);
        }
    }

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    /** The option fields, in the order the form added them. */
    private static List<EditText> options(View root) {
        // Only direct children are walked, in child order; the subject field sits in the same
        // layout and is dropped by its id.
        ConstraintLayout content = root.findViewById(R.id.vote_content_layout);
        List<EditText> fields = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof EditText && child.getId() != R.id.vote_subject_input) {
                fields.add((EditText) child);
            }
        }
        return fields;
    }

    @Test
    public void aSubjectWithTwoOptionsIsSubmittedAndMultipleChoiceRefused() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Built with an empty string and two empty lists; the form still starts with two option
        // fields, as asserted below.
        VotePublishFragment fragment = VotePublishFragment.newInstance("", new ArrayList<>(), new ArrayList<>());
        // commitNow attaches the fragment at once, so after idling the looper requireView has a
        // view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.requireView();
        View publish = root.findViewById(R.id.publish_btn);

        // With only two options, multiple choice is refused: the tap shows the toast and the vote
        // type submitted below is still 1.
        root.findViewById(R.id.vote_type_layout).performClick();
        assertEquals(host.getString(R.string.vote_multi_choice_toast), ShadowToast.getTextOfLatestToast());

        ((EditText) root.findViewById(R.id.vote_subject_input)).setText("Tea or coffee?");
        List<EditText> fields = options(root);
        assertEquals(2, fields.size());
        assertEquals("Option 2", fields.get(1).getHint().toString());
        fields.get(0).setText("Tea");
        // One filled option is not enough; publish stays off until the second field has text too.
        assertFalse(publish.isEnabled());
        fields.get(1).setText("Coffee");
        assertTrue(publish.isEnabled());

        publish.performClick();
        VotePublishBean vote = host.submitted.get(0);
        assertEquals("Tea or coffee?", vote.getSubject());
        // The options come back as a list in field order, so its toString reads "[Tea, Coffee]".
        assertEquals("[Tea, Coffee]", vote.getOptions().toString());
        assertEquals(1, vote.getVoteType());
    }
}
