/*
 * Polls the chat fragment on a background thread and translates its trimmed input whenever the
 * text or either language changes. Each pass syncs the translation cache, waits out the rest of a
 * 700 ms period and compares input and languages with the last handled values; an empty
 * translation leaves those unchanged, so it is retried on the next pass. UI work goes through
 * runOnUiThread, guarded by isFragmentReady. run() expects host to be an fg_chat and returns only
 * when isCancelled() is true.
 */
package app.chat.ui;

import app.core.ResultKeys;

import com.jaldalia.chalang.R;
import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import app.speech.JsonObject;

import app.task.BackgroundTask;

import app.translate.AppMessages;
import app.translate.DateUtils;
import app.translate.HttpClient;
import app.translate.LocaleUtil;
import app.translate.Throttle;
import app.translate.TranslationCache;

public class TranslateTask extends BackgroundTask
{
    public fg_chat chatFragment;
    private String lastFromLang = "";

    private String lastInputText = "";
    private String inputText = "";

    private String lastToLang = "";
    private String pendingText = "";
    /**
     * forceRefresh is set by requestRefresh and cleared by cancelRefresh or by the loop once it
     * adopts the current input and languages as handled.
     */
    private Boolean forceRefresh, forceRefreshCopy = forceRefresh = false;
    /**
     * Counts empty translations since the last connection toast; a success does not reset it.
     */
    private int failureCount = 0;
    /**
     * Input text for which the offline toast was last shown, so that toast appears once per
     * distinct input.
     */
    private String lastNotifiedText = "";

    private long deadline = 0;

    acti_alpha getActivity()
    {
        return (acti_alpha) chatFragment.getActivity();
    }


    public void requestRefresh()
    {
        this.forceRefresh = true;
    }
    public void cancelRefresh()
    {
        this.forceRefresh = false;
    }

    public boolean isFragmentReady()
    {
        return chatFragment != null && chatFragment.isAdded() && chatFragment.getActivity() != null;
    }


    /**
     * Returns false when there is no activity. It runs on the UI thread too, so it leaves the
     * loop's inputText alone.
     */
    public boolean hasInputChanged()
    {
        if (getActivity() == null)
            return false;

        return !chatFragment.getInputText().trim().equals(lastInputText);
    }


    private void refreshChatView()
    {
        chatFragment.unusedIndex = 1;
        chatFragment.refreshAdapter();
    }

    private void showEmptyState()
    {
        chatFragment.setProgressVisible(0);
        chatFragment.showTitleOnUi(2, "");
    }

    private void showLoadingState()
    {
        chatFragment.setProgressVisible(1);
    }

    private void showTranslation(String translation, JsonObject result, String fromLang)
    {
        chatFragment.setProgressVisible(0);
        chatFragment.showTitleOnUi(2, translation);

        chatFragment.showSuggestion(result.getStringValue(ResultKeys.sugg), true);

        if (fromLang.equals("auto"))
            chatFragment.onLangDetected(1, result);

        // send now if a send is pending and the input has not changed since
        if(fg_chat.pendingSend && !hasInputChanged())
            chatFragment.sendButton.performClick();
    }

    @Override
    public void run()
    {
        taskName = "task__fg_duo";

        chatFragment = ((fg_chat)host);

        int periodMillis = 700;
        deadline = DateUtils.getCurrentTimeMillis() + periodMillis;
        TranslationCache.resetCounters();

        while (true)
        {
            TranslationCache.syncCaches();

            // The wait is what remains of the period, clamped to 0 to 1000 ms: 250 ms spent since
            // the deadline was set gives a 450 ms sleep; as the deadline is always now plus 700,
            // the cap matters only if the clock reading moves backwards.
            int waitMillis = (int)(deadline - DateUtils.getCurrentTimeMillis());
            if(waitMillis < 0)
                waitMillis = 0;
            if(waitMillis > 1000)
                waitMillis = 1000;
            Throttle.sleep(waitMillis);
            // Setting the deadline right after sleeping makes the rest of this pass count against
            // the next wait.
            deadline = DateUtils.getCurrentTimeMillis() + periodMillis;

            // Cancellation is checked after each sleep and again after each translation call.
            if (isCancelled())
                return;

            if (chatFragment.history == null)
                continue;

            if(chatFragment.updateListenStates() && (isFragmentReady()))
                getActivity().runOnUiThread(this::refreshChatView);

            String fromLang = chatFragment.currentLang();
            String toLang = chatFragment.otherLang();
            inputText = chatFragment.getInputText().trim();

            boolean fromLangUnchanged = fromLang.equals(lastFromLang);
            boolean toLangUnchanged = toLang.equals(lastToLang);

            boolean inputUnchanged = inputText.equals(lastInputText);
            boolean inputIsEmpty = inputText.isEmpty();

            // A forced refresh records the current state without translating, so that text is not
            // translated until the input or a language changes again.
            if(forceRefresh) //for changes in suggestion list
            {
                lastInputText = inputText;
                lastFromLang = fromLang;
                lastToLang = toLang;
                forceRefresh = false;
                continue;
            }

            // The offline check runs before change detection, whether or not a translation
            // follows.
            if(!inputText.equals(lastNotifiedText) && !HttpClient.isConnected()) //only for error notifications
            {
                String str = LocaleUtil.getStringRes(R.string.sw_no_connection);
                AppMessages.showToastAsync(getActivity(), str);
                lastNotifiedText = inputText;
            }

            if(!(inputUnchanged && fromLangUnchanged && toLangUnchanged))
            {
                // Empty input clears the result on screen without a translate call.
                if (inputIsEmpty)
                {
                    lastInputText = inputText;
                    lastFromLang = fromLang;
                    lastToLang = toLang;

                    if(isFragmentReady())
                        getActivity().runOnUiThread(this::showEmptyState);
                }
                else
                {
                    if(isFragmentReady())
                        getActivity().runOnUiThread(this::showLoadingState);

                    // The request uses otherResolvedLang, while change detection compares
                    // otherLang.
                    String toLangResolved = chatFragment.otherResolvedLang();
                    JsonObject result = TranslationCache.translate(inputText, fromLang, toLangResolved);
                    String translation = result.getStringValue(ResultKeys.transl);

                    if(isCancelled())
                        return;

                    if(translation.isEmpty())
                    {
                        // The comparison uses the value before the increment, so the toast appears
                        // on the seventh empty result, after which counting restarts.
                        if((failureCount++) > 5)
                        {
                            String str = LocaleUtil.getStringRes(R.string.sw_no_connection);
                            AppMessages.showToastAsync(getActivity(), str);
                            failureCount = 0;
                        }
                        continue;
                    }
                    else
                    {
                        lastInputText = inputText;
                        lastFromLang = fromLang;
                        lastToLang = toLang;

                        if(isFragmentReady())
                            getActivity().runOnUiThread(() -> showTranslation(translation, result, fromLang));
                    }
                }
            }
        }
    }

}
