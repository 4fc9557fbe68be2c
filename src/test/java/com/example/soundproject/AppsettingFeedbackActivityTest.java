/*
 * Drives the feedback screen through four presses: an empty submit, a failed submit while the HTTP
 * proxy port is closed, a successful submit, and a repeat press. It checks the toasts and the
 * server's stored feedback list.
 */
package com.example.soundproject;

import android.widget.TextView;

import com.example.soundproject.entitys.FeedBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppsettingFeedbackActivityTest extends AppTestBase {

    //空内容被拒；网络不通时提示并可重新提交；提交后服务器保存；再按一次不再提交
    @Test
    public void submitsFeedbackOnce() throws Exception {
        AppsettingFeedbackActivity a = Robolectric.buildActivity(AppsettingFeedbackActivity.class).setup().get();
        a.findViewById(R.id.btn_FeedbackC).performClick();
        assertEquals("建议内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedbacks.isEmpty());
        ((TextView) a.findViewById(R.id.edit_feedbackcontent)).setText("希望增加夜间模式");
        ((TextView) a.findViewById(R.id.edit_feedbackrelationtype)).setText(PHONE);
        ((TextView) a.findViewById(R.id.edit_feedbackrelationname)).setText("张工");
        offline("http.proxyPort", () -> {
            a.findViewById(R.id.btn_FeedbackC).performClick();
            waitForToast("意见提交失败，请检查网络！");
        });
        a.findViewById(R.id.btn_FeedbackC).performClick();
        waitForToast("意见已提交成功！");
        FeedBack fb = server.feedbacks.get(0);
        // Joining the three fields into one string checks content, contact type and name in a
        // single assertion.
        assertEquals("希望增加夜间模式" + PHONE + "张工", fb.Content + fb.RelationType + fb.RelationName);
        // After a success a further press only shows a toast; the size check below shows no second
        // feedback reached the server.
        a.findViewById(R.id.btn_FeedbackC).performClick();
        assertEquals("意见已提交！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedbacks.size());
    }
}
