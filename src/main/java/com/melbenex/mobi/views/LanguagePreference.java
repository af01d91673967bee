/*
 * A settings checkbox row for one input language that shows its dictionary state as the summary
 * and a retry button after a retryable download failure. The language code comes from the
 * preference extras. Each bind reads the language's DictionaryStatus from LanguageDatabase and
 * shows the summary only when the box is checked and isLanguageEnabled accepts the language's
 * flags. Retrying resets the stored status, starts a download through LanguageUtils.enableLanguage
 * and calls notifyChanged so the row is bound again.
 */
package com.melbenex.mobi.views;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.melbenex.mobi.AppResources;
import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsAction;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.dictionary.DictionaryStatus;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.language.LanguageUtils;
import com.melrizo.textinput.Language;

import java.util.HashMap;

public class LanguagePreference extends CheckBoxPreference
{
	/**
	 * The widget views are set in onBindView, so they are null until the row has been bound once.
	 */
	private CheckBox checkBox;
	private Button retryButton;
	/**
	 * Normalized code from Language.fromString, refreshed on each bind.
	 */
	private String languageCode;
	private AnalyticsTracker analytics;
    private HashMap<String, Boolean> languageStates;

    public LanguagePreference(Context context) {
        super(context);
        analytics = AnalyticsTracker.getInstance(context);
        setWidgetLayoutResource(AppResources.ResLayout.preference_widget_sync_toggle);
        languageStates = new HashMap<>();
    }

    public LanguagePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWidgetLayoutResource(AppResources.ResLayout.preference_widget_sync_toggle);
	}
	
	public String getLanguageCode()
	{
		return getExtras().getString("languageCode");
	}
	
	/**
	 * Returns an empty string for an unchecked row. For a checked row it reports downloading
	 * first, then installed for INSTALLED, and the failure text for every other status; status
	 * must be non-null when the row is checked.
	 */
	private String getStatusText(DictionaryStatus status)
	{
		String statusText = "";
		
		if (!this.isChecked())
		{
			statusText = "";
		}
		else
		{
			Resources resources = AppContext.getInstance().getResources();
			if (status.isDownloading())
			{
				statusText = resources.getString(AppResources.ResString.downloading);
			}
			else
			{
				if (status.getStatus() == DictionaryStatus.INSTALLED)
				{
					statusText = resources.getString(AppResources.ResString.dictionary_installed);
				}
				else
				{
					statusText = resources.getString(AppResources.ResString.dictionary_download_failed);
				}
			}
		}
		return statusText;
	}

	@Override
	public void onBindView(View view) {
		checkBox = (CheckBox)view.findViewById(AppResources.ResId.chkLanguageEnable);
		retryButton = (Button)view.findViewById(AppResources.ResId.btn_retry);
		// Not focusable, so the button does not take focus away from the preference row.
		retryButton.setFocusable(false);
		languageCode = Language.fromString(getExtras().getString("languageCode")).code;
		// The status is looked up with the raw extra, while languageCode holds the normalized
		// code.
		DictionaryStatus status = LanguageDatabase.getInstance().getDictionaryStatus(getExtras().getString("languageCode"));
		// A checked language with no status row is treated as installed and not downloading. An
		// unchecked one keeps a null status, which is never read: getStatusText runs only for
		// checked rows, and the retry check reads the checkbox set from isChecked().
		if (status == null && isChecked())
		{
			status = new DictionaryStatus(languageCode, DictionaryStatus.INSTALLED, false);
		}

		// Because && short-circuits, isLanguageEnabled is evaluated only for checked rows.
		setSummary(isChecked() && isLanguageEnabled(languageCode) ? getStatusText(status) : "");

		// The summary is set before super binds the view, so the base class shows the new text.
		super.onBindView(view);

		// Mirrors the preference state into the custom checkbox; the retry check below reads this
		// widget.
		checkBox.setChecked(isChecked());

        if ("feed".equals("feed")) {
            // status 1024 marks a failed download that can be retried
            if (checkBox.isChecked() && status.getStatus() == DictionaryStatus.FAILED_RETRYABLE) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resetting the status to 0 before the download means that, when
                        // notifyChanged binds the row again, it no longer matches
                        // FAILED_RETRYABLE.
                        LanguageDatabase.getInstance().setStatus(getExtras().getString("languageCode"), 0);
                        startDownload();
                        notifyChanged();
                    }
                });
            } else {
                // Hidden explicitly in every other case, so a row that showed the button before
                // does not keep it.
                retryButton.setVisibility(View.GONE);
            }
        }
	}
	
	/**
	 * Uses the raw extra. The started event is logged only when analytics was set, which happens
	 * only in the single-argument constructor.
	 */
	public void startDownload() {
		String languageCode = getExtras().getString("languageCode");
		LanguageUtils.enableLanguage(languageCode);
		if (analytics != null) {
			analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS, AnalyticsAction.GA_ACT_IME_SETTINGS_LANGUAGE_DOWNLOAD,
					EventParams.of("Item", languageCode, "status", "started"),
					EventParams.of(AnalyticsLabel.SCORE_SETTINGS_DOWNLOAD_LANGUAGE)
			);
		}
	}

    /**
     * Stores the given map itself rather than a copy, then rebinds the row.
     */
    public void setLanguageStates(HashMap langStates) {
        languageStates = langStates;
        notifyChanged();
    }

    /**
     * Allowed when bit 0x4 or 0x10 is set, when bit 0x2 is set with autoLoad on, or when bit 0x8
     * is set with autoUpdate on. For flags 2 this is true only while LanguageUtils.autoLoad is
     * true; for flags 1 it is false.
     */
    public boolean isLanguageEnabled(String languageCode) {
        boolean isAllowedByLoad = LanguageUtils.hasFlagBit4(languageCode) || (LanguageUtils.hasFlagBit2(languageCode) && LanguageUtils.autoLoad);
        boolean isAllowedByUpdate = LanguageUtils.hasFlagBit16(languageCode) || (LanguageUtils.hasFlagBit8(languageCode) && LanguageUtils.autoUpdate);
        return isAllowedByLoad || isAllowedByUpdate;
    }

    public void refresh() {
        notifyChanged();
    }
}
