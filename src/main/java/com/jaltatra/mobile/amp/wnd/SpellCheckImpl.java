/*
 * Runs one request at a time against the platform spell checker and reports the outcome to a
 * SpellCheckAction. Init opens an English session; a caller then either lists the checker's
 * languages with getLanguage or checks a span of text with _onGetSuggestions, which splits the
 * span on spaces and sends each word with its index as the cookie. onGetSentenceSuggestions finds
 * the first word the checker does not confirm and that is absent from the ignored and learned
 * strings, then either collects its suggestions or records where it lies, depending on
 * real_spellchecker. The session is closed once a request finishes, and Init is what opens a new
 * one.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.ArrayList;
import java.util.Locale;

public class SpellCheckImpl implements SpellCheckerSession.SpellCheckerSessionListener {
    private static final String TAG = SpellCheckImpl.class.getSimpleName();
    private static final int NOT_A_LENGTH = -1;

    /**
     * May be null, and then results are simply not reported.
     */
    private WindowActionProvider.SpellCheckAction check_action;

    private ArrayList suggestions_info_l = new ArrayList();
    /**
     * Holds the suggestions for the first flagged word in suggestion mode; it is cleared on each
     * such answer and handed out as the same list by getSentencesArrayList.
     */
    private ArrayList sentences_suggestions_info_l = new ArrayList();
    /**
     * Filled once with subtype locale strings; later getLanguage calls keep this first list.
     */
    private ArrayList language_l = new ArrayList();
    /**
     * The span of the last check, which onGetSentenceSuggestions splits again the same way so the
     * cookies index the same words.
     */
    private String source_words;
    
    /**
     * Both lists are matched as case-insensitive substrings, so "cat" counts as listed in
     * "concatenate"; a null list is not consulted.
     */
    private String str_ignored;
    private String str_learned;

    public void init_ignored(String ig) {
        str_ignored = ig;
    }
    public void init_learned(String lr) {
        str_learned = lr;
    }

    private Context context;

    /**
     * Set by the answer callback and read by the timeout task to decide whether it still has to
     * report.
     */
    private boolean mGetResp = false;

    /**
     * True collects suggestions for the flagged word; false records its position in miss_start and
     * miss_length.
     */
    private boolean real_spellchecker = true;

    /**
     * Both count within source_words, not within the whole text given to _onGetSuggestions, so a
     * caller adds its own start; both are 0 when nothing was flagged.
     */
    private int miss_start      = 0;
    private int miss_length     = 0;
    /**
     * Sent as the per-word suggestion limit to getSentenceSuggestions.
     */
    private int num_max_words   = 5;

    public int get_numMaxWord(){
        return num_max_words;
    }
    public void set_numMaxWord(int num){
        num_max_words = num;
    }

    public int get_miss_start(){
        return miss_start;
    }

    public int get_miss_length(){
        return miss_length;
    }


    public boolean get_real_spellchecker(){
        return real_spellchecker;
    }
    public void set_real_spellchecker(boolean b){
        real_spellchecker = b;
    }
    /**
     * Walks the signs in list order and strips each one at most once, from the front if the word
     * starts with it, otherwise from the end: "(hi)." loses "." then "(" then ")" to give "hi",
     * but "!!hi" only becomes "!hi". Signs inside a word, as in "can't", stay.
     */
    public String deletePunctuation(String word){
        String [] signs = {"!", ".", ",", "~", "?",
                "\uff01", "\u3002", "\uff0c", "\uff5e", "\uff1f", "@", "#", "$", "%", "^", "&", "*", "(", ")",
                "-", "_", "+", "=", "{", "[", "}", "]", "|", "\\", ":", ";", "'", "<", ">", "/", "`"};
        for(int i = 0; i < signs.length; i++) {
            int index = word.indexOf(signs[i]);
            if ( -1  != index){
                if(0 == index)
                {
                    if(word.length() == signs[i].length())
                        return "";
                    else
                        word = word.substring(signs[i].length());
                }
                else if(word.endsWith(signs[i]))
                {
                    if(word.length() == signs[i].length())
                        return "";
                    else
                        word = word.substring(0, word.length() - signs[i].length());
                }
            }
        }
        return word;
    }
    /** Where words[index] starts in the text that split(" ") cut into words. */
    private static int wordStart(String[] words, int index) {
        int pos = 0;
        for (int i = 0; i < index; i++)
            pos += words[i].length() + 1;
        return pos;
    }
    /**
     * Returns false and reports at once when no text services manager or session is available, so
     * the caller is not left waiting.
     */
    public boolean Init(Context ctx, WindowActionProvider.SpellCheckAction ac) {
        context = ctx;
        check_action = ac;

        TextServicesManager tsm = (TextServicesManager) ctx.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        if (tsm == null) {
                setResult(true);
                return false;
        }

        mScs = tsm.newSpellCheckerSession(null, Locale.ENGLISH, this, false);
        if (mScs == null) {
                setResult(true);
                return false;
        }
        return true;
    }

    /**
     * Sentence-level suggestions arrived with Jelly Bean (API 16); older platforms end the request
     * without checking.
     */
    private boolean isSentenceSpellCheckSupported() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    public ArrayList getSentencesArrayList() {
        return sentences_suggestions_info_l;
    }

    public ArrayList getLanguageList() {
        return this.language_l;
    }

    /**
     * Closes the session but leaves mScs pointing at the closed object.
     */
    private void clearContext() {
        if (this.mScs != null) {
            this.mScs.close();
        }
    }

    private void setResult(boolean b) {
          Log.d(TAG, "setResult.1.");
            if (check_action != null) {
                check_action.setResult(b);
            }
    }

    public void getLanguage(){
        // A list filled earlier is kept, and the request ends straight away.
        if (this.language_l.size() != 0){
            clearContext();
            setResult(true);
            return;
        }

        if (null != mScs) {
            SpellCheckerInfo spellCheckerInfo = mScs.getSpellChecker();
            if (spellCheckerInfo != null) {
                for (int i = 0, N = spellCheckerInfo.getSubtypeCount(); i < N; i++) {
                    SpellCheckerSubtype subtype = spellCheckerInfo.getSubtypeAt(i);
                    if (subtype != null) {
                        String strLanguage = subtype.getLocale();
                        this.language_l.add(strLanguage);
                    }
                }
            }
        }
        clearContext();
        setResult(true);
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo results[]) {
      Log.d(TAG, "onGetSuggestions.1.");
        suggestions_info_l.clear();
        for (int j = 0; j < results.length; j++) {
            int N = results[j].getSuggestionsCount();
            // the first suggestion of each result that has one
            if (N > 0)
                suggestions_info_l.add(results[j].getSuggestionAt(0));
        }
        clearContext();
    }

    private SpellCheckerSession mScs;

    /**
     * Clamps the span into the text: for "hello world" (length 11), start 20 and length 0 become
     * start 10 and length 1, giving "d"; a negative start becomes 0.
     */
    public void _onGetSuggestions(String txt, int start, int guesslen, String locstr){
      Log.d(TAG, "onGetSuggestions.2.");
        if (txt.isEmpty() ) {
                clearContext();
                setResult(true);
                return;
        }

        start = Math.max(0, start);
        start = Math.min(start, txt.length() - 1);
        guesslen = Math.max(1, guesslen);
        guesslen = Math.min(txt.length() - start, guesslen);
        Log.i("wh","start=" + start + ", guesslen=" + guesslen);

        this.source_words = txt.substring(start, start + guesslen);
        ArrayList<TextInfo> txtinfo_list = new ArrayList<TextInfo>();
        // Empty pieces from doubled spaces are skipped, but each kept word's cookie is its
        // position in this same split, so it can index words[] when the answer arrives.
        String words[] = this.source_words.split(" ");
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty())
                continue;
            TextInfo textInfo = new TextInfo(words[i], i, i);
            txtinfo_list.add(textInfo);
        }

        TextInfo[] textinfo = new TextInfo[0];
        textinfo = txtinfo_list.toArray(textinfo);

        if(mScs !=null){
          Log.d(TAG, "onGetSuggestions.3.");
            mGetResp = false;
            // The request is asynchronous; the answer comes back through onGetSentenceSuggestions.
            mScs.getSentenceSuggestions(textinfo, num_max_words);//max_words
          Log.d(TAG, "onGetSuggestions.4.");
            // new Handler() binds to the calling thread's Looper, so this method has to run on a
            // thread that has one, such as the main thread.
            Handler _handler = new Handler();
            // give up if the spell checker does not answer in time
            _handler.postDelayed(new Runnable(){
                public void run(){

                    // When the answer arrived in time it already reported, so only the timeout
                    // branch reports here.
                    if(!mGetResp){
                      Log.d("wh", "get suggestions time out.");
                        clearContext();
                        setResult(true);
                    } else {
                        // answered in time: the session is done
                        clearContext();
                    }
                }
               }, 200);
        }else {
          // No request is made on this path, and no result is reported.
          Log.d(TAG, "onGetSuggestions.5.");
        }

    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
        // Set before anything else, so the timeout task does not report a second time for this
        // request.
        mGetResp = true;
        if (isSentenceSpellCheckSupported() == false) {
               Log.d(TAG, "not support on this platform.");
            clearContext();
            setResult(true);
            return;
        }
        Log.d(TAG, "alex onGetSentenceSuggestions......begin");
        // Split exactly as in _onGetSuggestions, so each cookie names the same word.
        String words[] = this.source_words.split(" ");

        if (true == this.real_spellchecker) {
            sentences_suggestions_info_l.clear();
            for (int i = 0; i < results.length; i++) {
                int ncount = results[i].getSuggestionsCount();
                for (int j = 0; j < ncount; j++) {
                    SentenceSuggestionsInfo ssi = results[i];
                    SuggestionsInfo si = ssi.getSuggestionsInfoAt(j);
                    int N = si.getSuggestionsCount();
                    // A count of 0 or -1 means no usable suggestions for that piece, so it is
                    // passed over.
                    if (0 == N || -1 == N)
                        continue;
                    int offset = si.getCookie();
                    if (offset < 0)
                        continue;
                    String word = words[offset];
                    word = deletePunctuation(word);

                    // A word counts as correct when a suggestion equals it exactly, case included,
                    // after punctuation is stripped: "Hello," matches the suggestion "Hello".
                    boolean bfound = false;
                    for (int k = 0; k < N; k++) {
                        if (0 == si.getSuggestionAt(k).compareTo(word)) {
                            bfound = true;
                            break;
                        }
                    }

                    if (bfound == false) {
                        String source_word;
                        source_word = words[offset];
                        // Four branches cover which of the ignored and learned strings are set;
                        // the first word that passes every non-null filter ends the scan. The
                        // filters test the word with its punctuation still on, so "teh," is not
                        // found in a learned "teh".
                        if (str_ignored == null && str_learned == null){
                            for(int k = 0; k < N; k++) {
                                Log.d(TAG,si.getSuggestionAt(k));
                                sentences_suggestions_info_l.add(si.getSuggestionAt(k));
                            }
                            setResult(true);
                            return;
                        } else if (str_ignored == null && str_learned != null) {
                            if (source_word.length() != 0 && str_learned.toLowerCase().indexOf(source_word.toLowerCase()) == -1){
                                for(int k = 0; k < N; k++) {
                                    Log.d(TAG,si.getSuggestionAt(k));
                                    sentences_suggestions_info_l.add(si.getSuggestionAt(k));
                                }
                                setResult(true);
                                return;
                            }
                        } else if (str_ignored != null && str_learned == null) {
                            if (source_word.length() != 0 && str_ignored.toLowerCase().indexOf(source_word.toLowerCase()) == -1){
                                for(int k = 0; k < N; k++) {
                                    Log.d(TAG,si.getSuggestionAt(k));
                                    sentences_suggestions_info_l.add(si.getSuggestionAt(k));
                                }
                                setResult(true);
                                return;
                            }
                        } else {
                            if (source_word.length() != 0 && str_ignored.toLowerCase().indexOf(source_word.toLowerCase()) == -1 && str_learned.toLowerCase().indexOf(source_word.toLowerCase()) == -1){
                                for(int k = 0; k < N; k++) {
                                    Log.d(TAG,si.getSuggestionAt(k));
                                    sentences_suggestions_info_l.add(si.getSuggestionAt(k));
                                }
                                setResult(true);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            // Reset first, so an answer with no flagged word leaves the position at 0 and 0.
            this.miss_length = 0;
            this.miss_start = 0;

            for (int i = 0; i < results.length; i++) {
                int ncount = results[i].getSuggestionsCount();
                for (int j = 0; j < ncount; j++) {
                    SentenceSuggestionsInfo ssi = results[i];
                    SuggestionsInfo si = ssi.getSuggestionsInfoAt(j);
                    int N = si.getSuggestionsCount();
                    if (0 == N || -1 == N)
                        continue;
                    int offset = si.getCookie();
                    if (offset < 0)
                        continue;
                    String word = words[offset];
                    word = deletePunctuation(word);

                    boolean bfound = false;
                    for (int k = 0; k < N; k++) {
                        if (0 == si.getSuggestionAt(k).compareTo(word)) {
                            bfound = true;
                            break;
                        }
                    }

                    if (bfound == false) {
                        String source_word;
                        source_word = words[offset];
                        if (str_ignored == null && str_learned == null){
                            // Length and offset describe the j-th flagged piece of sentence result
                            // i. For {"I", "hav", "it"} with cookie 1 and offset 0, miss_start is
                            // 0 + 2 = 2 and miss_length 3.
                            this.miss_length = results[i].getLengthAt(j);
                            // The offset within the sentence result is added to where the word
                            // (the one its cookie indexes) starts in source_words.
                            this.miss_start = results[i].getOffsetAt(j) + wordStart(words, offset);
                            setResult(true);
                            return;
                        } else if (str_ignored == null && str_learned != null) {
                            if (source_word.length() != 0 && str_learned.toLowerCase().indexOf(source_word.toLowerCase()) == -1){
                                this.miss_length = results[i].getLengthAt(j);
                                this.miss_start = results[i].getOffsetAt(j) + wordStart(words, offset);
                                setResult(true);
                                return;
                            }
                        } else if (str_ignored != null && str_learned == null) {
                            if (source_word.length() != 0 && str_ignored.toLowerCase().indexOf(source_word.toLowerCase()) == -1){
                                this.miss_length = results[i].getLengthAt(j);
                                this.miss_start = results[i].getOffsetAt(j) + wordStart(words, offset);
                                setResult(true);
                                return;
                            }
                        } else {
                            if (source_word.length() != 0 && str_ignored.toLowerCase().indexOf(source_word.toLowerCase()) == -1 && str_learned.toLowerCase().indexOf(source_word.toLowerCase()) == -1){
                                this.miss_length = results[i].getLengthAt(j);
                                this.miss_start = results[i].getOffsetAt(j) + wordStart(words, offset);
                                setResult(true);
                                return;
                            }
                        }
                    }
                }
            }
        }
        Log.d(TAG, "alex onGetSentenceSuggestions......end");
        // Reached when no word was flagged, so the caller gets an empty list or a 0 and 0
        // position.
        setResult(true);
    }
}
