package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.core.AppState;

import app.speech.JsonObject;

import app.speech.VoiceConfig;

import res.PosKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Engine entries map a package name to a HashMap holding "engine", "name", "tts", "status" and
 * "voice_set"; the lookups in this class rely on those keys.
 */
public abstract class TtsManager {
	public static HashMap engines = new HashMap();
	public static ArrayList voices = new ArrayList();
	public static ArrayList players = new ArrayList();
	public static boolean initializing = false;
	public static boolean refreshing = false;
	public static boolean savingVoice = false;
	public static int speakCount = 0;

	// Check if any TTS engine or audio source currently produces sound
	public static boolean isBusy()
	{
		// All three sources are queried before combining, so each check runs even when an earlier
		// one already reports sound.
		boolean ttsSpeaking = TtsManager.isAnySpeaking();
		boolean playersSpeaking = TtsManager.isAnyPlayerPlaying();
		boolean audioPlayerBusy = SoundPlayer.isPlaying();
		if (!ttsSpeaking) ttsSpeaking = playersSpeaking;
		if (!ttsSpeaking) ttsSpeaking = audioPlayerBusy;
		return ttsSpeaking;
	}

	// Collect available voice attributes and store them in a list
	public static void collectVoices(ArrayList list, String engineKey)
	{
		HashMap engineMap;
		TextToSpeech engineTts;
		Set availableVoices;
		Voice voiceObject;
		String localeGroup;
		Locale currentLocale;
		String voiceName;
		String engineName;
		String localeName;
		HashMap voiceMap;
		boolean isSamsung;
		TextToSpeech.EngineInfo engineData;
		
		// engineKey must be a key of engines; an unknown key makes engineMap null and the next
		// line throws.
		engineMap = (HashMap) TtsManager.engines.get(engineKey);
		engineData = (TextToSpeech.EngineInfo) engineMap.get("engine");
		engineName = engineData.name;
		engineTts = (TextToSpeech) engineMap.get("tts");

		
		try
		{
			// Collect all available voices for this engine
			availableVoices = engineTts.getVoices();
			engineMap.put("voice_set", availableVoices);
		}
		catch (Exception err)
		{
			// If any error occurs, mark as failed
			engineMap.put("status", EngineStatus.failed);
			// Nothing is added to the list for this engine.
			return;
		}

		// Check if this is Samsung's engine, as it needs special treatment
		isSamsung = engineName.equals("com.samsung.SMT");

		// Add an entry for every voice of the engine
		if (availableVoices != null)
		{
			// The update clause adds voiceMap after each pass of the body, so every voice, the
			// last included, is appended exactly once.
			for (Iterator loopVoices = availableVoices.iterator(); loopVoices.hasNext(); 
				list.add(voiceMap))
			{
				voiceObject = (Voice) loopVoices.next();	
				currentLocale = voiceObject.getLocale();

				localeGroup = currentLocale.toString();
				// locale_name keeps the voice's own locale text while locale_group may be
				// rewritten below, so voices with a variant or without a country can share a group
				// with plain ones.
				localeName = localeGroup;
				voiceName = voiceObject.getName();

				// Samsung voice names start with their locale
				if (isSamsung)
				{
					// The group comes from the first five characters of the voice name, e.g. a
					// name starting "en_US" is grouped under that locale; a name shorter than five
					// characters throws StringIndexOutOfBoundsException.
					localeGroup = voiceName.substring(0, 5);
					localeGroup = LocaleUtil.parseLocale(localeGroup).toString();
				}

				// Overwrite the locale group if there are variations
				if (!isSamsung && !currentLocale.getVariant().isEmpty())
				{
					localeGroup = LocaleUtil.normalizeLocale(currentLocale).toString();
				}

				// Overwrite the locale group if the locale has no country
				if (!isSamsung && currentLocale.getCountry().isEmpty())
				{
					// This runs after the variant rewrite and works on its result.
					localeGroup = LocaleUtil.localeWithCountry(localeGroup);
				}

				// Build the voice's attributes and add it to the list
				voiceMap = new HashMap();
				voiceMap.put("voice", voiceObject);
				voiceMap.put("engine", engineData);
				voiceMap.put("locale", currentLocale);
				voiceMap.put("engine_name", engineName);
				voiceMap.put("voice_name", voiceName);
				voiceMap.put("locale_name", localeName);
				voiceMap.put("locale_group", localeGroup);
			}
		}
	}

	// Build a unique label for labeling voices in the list	
	public static String buildVoiceLabel(String engineName, Voice voiceObj, String separator)
	{
		// Retrieve a hash number from the voice name
		String voiceName = voiceObj.getName();
		// String.hashCode is fixed for a given name, so the same voice gets the same number on
		// every run; a negative hash keeps its minus sign in this string.
		String uniqueNumber = String.valueOf(voiceName.hashCode());
		uniqueNumber = StringUtil.takeLast(uniqueNumber, 3);
		
		// Obtain features from the voice object (e.g. male, female)
		Set<String> voiceFeatures = voiceObj.getFeatures();
		String labelName = "";

		// Attempt to apply a label based on the engine name
		switch (engineName)
		{
			case "com.google.android.tts":
				// "female" is tested first because it contains "male"; the reverse order would
				// label every female voice as male.
				if (voiceName.contains("female"))
					labelName = separator + ResourceHelper.getStringRes(PosKeys.femaleLabel);
				else if (voiceName.contains("male"))
					labelName = separator + ResourceHelper.getStringRes(PosKeys.maleLabel);
			break;
			case "com.samsung.SMT":
				// This engine carries gender in the voice features rather than in the name.
				if (voiceFeatures.contains("female"))
					labelName = separator + ResourceHelper.getStringRes(PosKeys.femaleLabel);
				else if (voiceFeatures.contains("male"))
					labelName = separator + ResourceHelper.getStringRes(PosKeys.maleLabel);
			break;
		}

		// Attempt to find a suffix for the voice
		if (!engineName.equals("com.samsung.SMT"))
		{
			Locale currentLocale = voiceObj.getLocale();
			
			if (!currentLocale.getVariant().isEmpty())
				labelName += separator + currentLocale.getVariant();
		}

		// Build the final phrase
		String uniqueLabel = ResourceHelper.getStringRes(PosKeys.voiceLabel) + " ";
		uniqueLabel += uniqueNumber + " ";
		uniqueLabel += labelName;		

		return uniqueLabel;
	}

	public static String cleanText(String source)
	{
	    String cleanText = source;

		// Remove extra spaces and limit the text size
		cleanText = StringUtil.collapseSpaces(cleanText);
		// Spaces are collapsed before the cap, so the limit counts the collapsed text.
		cleanText = StringUtil.truncate(cleanText, 1000);
		return cleanText;
	}

	public static void speakCleaned(String stringText, VoiceConfig speechSettings, JsonObject bundleObject)
	{
		// Clean the text to avoid problems
		String preparedText = cleanText(stringText);
		// Text that is empty after cleaning returns without speaking or sending any event.
		if (preparedText.isEmpty()) return;

		// Speak the given text using the given speech settings
		speakText(preparedText, speechSettings.locale, speechSettings.engine, speechSettings.voiceId, speechSettings.speechRate, speechSettings.pitch, bundleObject);
	}

	// Check if a TTS engine supports the given locale
	public static boolean isLocaleSupported(String localeText)
	{
		String langName = LocaleUtil.codeToName(localeText);
		return TtsManager.isLanguageSupported(langName);
	}

	// Check if a TTS engine supports the given language
	public static boolean isLanguageSupported(String langName)
	{
		// Engines are tried in this fixed order and the search stops at the first that reports the
		// language; engines absent from the map count as unsupported.
		boolean isSupported = TtsManager.isEngineLanguageAvailable(langName, "com.google.android.tts");
		if (!isSupported) isSupported = TtsManager.isEngineLanguageAvailable(langName, "com.samsung.SMT");
		if (!isSupported) isSupported = TtsManager.isEngineLanguageAvailable(langName, "com.huawei.hiai");
		if (!isSupported) isSupported = TtsManager.isEngineLanguageAvailable(langName, "com.svox.pico");
		return isSupported;
	}

	// Check if a given engine supports the given language
	public static boolean isEngineLanguageAvailable(String langName, String engineKey)
	{
		HashMap engineMap = (HashMap) TtsManager.engines.get(engineKey);
		if (engineMap == null) return false;
		TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");
		Locale newLocale = LocaleUtil.parseLocale(langName);
		int availResult = ttsEngine.isLanguageAvailable(newLocale);
		boolean result = true;

		// LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE all count as
		// supported.
		if (availResult == TextToSpeech.LANG_NOT_SUPPORTED || availResult == TextToSpeech.LANG_MISSING_DATA) 
		{
			result = false;
		}

		return result;
	}
	
	// Check if an engine supports the given locale
	public static boolean isEngineLocaleSupported(String localeText, String engineKey)
	{
		String langName = LocaleUtil.codeToName(localeText);
		return TtsManager.isEngineLanguageAvailable(langName, engineKey);
	}
	
	// Check if any TTS engine currently speaks
	public static boolean isAnySpeaking()
	{
		boolean isAnyActive = false;
		Iterator iterEngines = TtsManager.engines.values().iterator();


		// Every engine is queried with no early exit; each map must hold a "tts" entry.
		while (iterEngines.hasNext())
		{
			HashMap engineMap = (HashMap) iterEngines.next();
			TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");

			if (ttsEngine.isSpeaking())
			{
				isAnyActive = true;	
			}
		}

		return isAnyActive;
	}

	// Check if any audio player currently plays music
	public static boolean isAnyPlayerPlaying()
	{
		boolean isAnyPlaying = false;
		MediaPlayer songPlayer;
		Iterator iterPlayers;

		iterPlayers = TtsManager.players.iterator();

		while (iterPlayers.hasNext())
		{
			songPlayer = (MediaPlayer) iterPlayers.next();
			
			// isPlaying throws IllegalStateException on a released or errored player; such a
			// player counts as not playing.
			try
			{
				if (songPlayer.isPlaying())
				{
					isAnyPlaying = true;
				}
			}
			catch (Exception err)
			{
				err.printStackTrace();
			}
		}

		return isAnyPlaying;
	}
	
	// Stop all currently running TTS engines if they speak
	public static boolean stopIfBusy() 
	{
		if (TtsManager.isBusy())
		{
			TtsManager.stopAllSpeech();
			return true;
		}
		return false;
	}

	// Stop any existing TTS playing at the moment
	public synchronized static boolean stopAllSpeech() 
	{
		return TtsManager.stopSpeech(new JsonObject());
	}

	// Stop all players and TTS engines at the moment
	public synchronized static boolean stopSpeech(JsonObject bundleObject) 
	{
		ArrayList playerList;
		MediaPlayer songPlayer;
		Iterator iterPlayers;
		boolean isAnyPlaying = false;
		playerList = TtsManager.players;

		iterPlayers = playerList.iterator();

		while (iterPlayers.hasNext())
		{
			songPlayer = (MediaPlayer) iterPlayers.next();
			
			try
			{
				if (songPlayer.isPlaying())
				{
					isAnyPlaying = true;
				}
				// Every player is stopped and released whether or not it was playing, and the list
				// is then replaced, so released players are never touched again.
				songPlayer.stop();
				songPlayer.release();
			}
			catch (Exception err)
			{
				// Ignore any errors
			}
		}

		playerList = new ArrayList();
		TtsManager.players = playerList;

		Iterator iterEngines = TtsManager.engines.values().iterator();

		while (iterEngines.hasNext())
		{
			HashMap engineMap = (HashMap) iterEngines.next();
			TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");
			ttsEngine.stop();
		}

		SoundPlayer.stopAll();

		// Only MediaPlayer activity decides the event and the return value; stopping a speaking
		// TTS engine or SoundPlayer alone returns false and sends nothing.
		if (isAnyPlaying)
		{
			EventDispatcher.sendEventWithData(
				bundleObject,
				"tts stop_all",
				Boolean.TRUE
			);
		}

		return isAnyPlaying;
	}

	// Speak the given text using the given speech settings
	public static void speakWithSettings(String stringText, VoiceConfig speechSettings, JsonObject bundleObject)
	{
		speakText(stringText, speechSettings.locale, speechSettings.engine, speechSettings.voiceId, speechSettings.speechRate, speechSettings.pitch, bundleObject);
	}

	public static float sliderToRate(int sliderValue)
	{
		float rateMin = AppState.SliderRange.rateMin;
		float rateMax = AppState.SliderRange.rateMax;
		float sliderMin = 0f;
		float sliderMax = 100f;
		return ValueUtil.scaleValue(sliderMin, sliderMax, rateMin, rateMax, sliderValue);
	}

	public static int rateToSlider(float rate)
	{
		float sliderMin = 0f;
		float sliderMax = 100f;
		float rateMin = AppState.SliderRange.rateMin;
		float rateMax = AppState.SliderRange.rateMax;
		float sliderValue = Math.round(ValueUtil.inverseScale(sliderMin, sliderMax, rateMin, rateMax, rate));
		return (int) sliderValue;
	}

	public static float sliderToPitch(int sliderValue)
	{
		float pitchMin = AppState.SliderRange.pitchMin;
		float pitchMax = AppState.SliderRange.pitchMax;
		float sliderMin = 0f;
		float sliderMax = 100f;
		return ValueUtil.scaleValue(sliderMin, sliderMax, pitchMin, pitchMax, sliderValue);
	}

	public static int pitchToSlider(float pitch)
	{
		float sliderMin = 0f;
		float sliderMax = 100f;
		float pitchMin = AppState.SliderRange.pitchMin;
		float pitchMax = AppState.SliderRange.pitchMax;
		float sliderValue = Math.round(ValueUtil.inverseScale(sliderMin, sliderMax, pitchMin, pitchMax, pitch));
		return (int) sliderValue;
	}

	// Speak text using the given language, optional voice name and engine
	public static void speakText(String stringText, String localeText, String engineKey, String voiceName, float ttsSpeed, float ttsPitch, JsonObject bundleObject)
	{
		boolean languageSupported;
		// API 21 added the Bundle-based speak and synthesizeToFile overloads; older devices take
		// the HashMap branches.
		boolean usesAudioUtt = AppState.SdkInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP;
		HashMap engineMap;
		TextToSpeech ttsEngine;
		Set voiceSet;
		Iterator voiceIterator;
		Voice matchedVoice = null;
		Voice voiceObj;
		Locale newLocale;
		Bundle uttParams = null;
		HashMap params = null;

		// Check if the engine supports the given language before loading it
		engineMap = null;
		languageSupported = TtsManager.isEngineLanguageAvailable(localeText, engineKey);
		
		if (languageSupported) 
		{
			engineMap = (HashMap) TtsManager.engines.get(engineKey);
		}

		// Use any compatible engine if engine is null at this point
		if (engineMap == null)
		{
			// Each supported engine found later overwrites the earlier pick, so of these four keys
			// the last one checked that supports the language is used.
			languageSupported = TtsManager.isEngineLanguageAvailable(localeText, "com.google.android.tts");

			if (languageSupported)
			{
				engineMap = (HashMap) TtsManager.engines.get("com.google.android.tts");
			}

			languageSupported = TtsManager.isEngineLanguageAvailable(localeText, "com.samsung.SMT");

			if (languageSupported)
			{
				engineMap = (HashMap) TtsManager.engines.get("com.samsung.SMT");
			}
			
			languageSupported = TtsManager.isEngineLanguageAvailable(localeText, "com.huawei.hiai");

			if (languageSupported)
			{
				engineMap = (HashMap) TtsManager.engines.get("com.huawei.hiai");
			}
			
			languageSupported = TtsManager.isEngineLanguageAvailable(localeText, "com.svox.pico");

			if (languageSupported)
			{
				engineMap = (HashMap) TtsManager.engines.get("com.svox.pico");
			}

			if (engineMap != null)
			{
				// The requested voice belongs to the requested engine, so the name is cleared once
				// another engine is picked and the voice search below is skipped.
				voiceName = "";
			}
		}

		// Abort at this point if engine is still null
		if (engineMap == null) return;

		// Create a usable Java locale object out of the string
		newLocale = LocaleUtil.parseLocale(localeText);
				
		// Load the TextToSpeech object that may has been there earlier
		ttsEngine = (TextToSpeech) engineMap.get("tts");

		// Set some of the engine's behaviors
		ttsEngine.setPitch(ttsPitch);
		ttsEngine.setSpeechRate(ttsSpeed);
				
		// Set the language for the TTS engine
		int setLangErr = ttsEngine.setLanguage(newLocale);

		// Abort if the language is not supported at this point
		if (setLangErr == TextToSpeech.LANG_NOT_SUPPORTED || setLangErr == TextToSpeech.LANG_MISSING_DATA) 
		{
			// Callers get ondone with an error instead of onstart, so anything waiting on the done
			// event is released even though nothing is spoken.
			EventDispatcher.sendEventWithData(bundleObject,
				"tts ondone",
				Boolean.TRUE,
				"error",
				"LANG_NOT_SUPPORTED",
				"engine_name", engineKey
			);
			return;		
		}
						
		// Reset the speak counter
		TtsManager.speakCount = 0;

		// Match the voice name for the given voice
		if (!voiceName.isEmpty())
		{
			voiceSet = (Set) engineMap.get("voice_set");

			if (voiceSet != null)
			{
				voiceIterator = voiceSet.iterator();
				while (voiceIterator.hasNext())
				{	
					voiceObj = (Voice) voiceIterator.next();
					if (voiceObj.getName().equals(voiceName))
					{
						boolean notInstalled = voiceObj.getFeatures().contains("notInstalled");
						matchedVoice = voiceObj;
						break;
					}
				}

				// Otherwise take the first installed voice of the locale
				if (matchedVoice == null)
				{
					voiceIterator = voiceSet.iterator();
					while (voiceIterator.hasNext())
					{
						voiceObj = (Voice) voiceIterator.next();
						// The fallback compares against Locale.toString(), so localeText must use
						// the same form, e.g. "en_US", not "en-US".
						if (localeText.equals(voiceObj.getLocale().toString())
							&& !voiceObj.getFeatures().contains("notInstalled"))
						{
							matchedVoice = voiceObj;
							break;
						}
					}
				}

				// setVoice runs after setLanguage, so a matched voice overrides the engine's
				// default voice for that language.
				if (matchedVoice != null) ttsEngine.setVoice(matchedVoice);
			}
		}
				
		// Set some new parameters
		if (usesAudioUtt)
		{
			uttParams = new Bundle();
			uttParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "la la la");
		}
		else
		{
			params = new HashMap();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "la la la");
		}

		// Send events when speaking starts and ends
		final UtteranceProgressListener lsn = new UtteranceProgressListener() {
			public void onDone(String utteranceId)
			{
				// Only the id used for speaking triggers the done event; onStart below fires for
				// any utterance on this engine.
				if (utteranceId.equals("la la la"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts ondone",
						Boolean.TRUE
					);
				}
			}
			public void onStart(String utteranceId)
			{
				EventDispatcher.sendEventWithData(
					bundleObject,
					"tts onstart", 
					Boolean.TRUE
				);
			}
			public void onError(String utteranceId)
			{
				/* Errors are ignored */
			}
		};

		// An engine holds a single progress listener, so this replaces any listener that an
		// earlier speak or save set on the same engine, and that listener's events stop from here
		// on.
		ttsEngine.setOnUtteranceProgressListener(lsn);

		// Abort if no text was added
		if (stringText == null) return;

		// Speak and send event when ended
		if (usesAudioUtt)
		{
			// QUEUE_FLUSH drops whatever this engine still has queued, so a new call cuts off the
			// previous utterance on this engine only; other engines keep speaking.
			ttsEngine.speak(stringText, TextToSpeech.QUEUE_FLUSH, uttParams, "la la la");
		}
		else
		{
			ttsEngine.speak(stringText, TextToSpeech.QUEUE_FLUSH, params);
		}
	}

	public static void synthesizeAndShare(final Activity activity,
		final String stringText, 
		final VoiceConfig speechSettings, 
		final String stringFile, 
		final JsonObject bundleObject
	)
	{
		// Abort if we are already saving a file
		if (savingVoice) return;

		// Extract info from the given speech settings
		String localeText = speechSettings.locale;
		String engineKey = speechSettings.engine;
		String voiceName = speechSettings.voiceId;
		float ttsSpeed = speechSettings.speechRate;
		float ttsPitch = speechSettings.pitch;

		// Try to find an engine for the given TTS engine name
		HashMap engineMap = null;
		
		// This falls back to the first engine present in this order without checking the language,
		// and keeps the requested voice name.
		engineMap = (HashMap) TtsManager.engines.get(engineKey);
		
		if (engineMap == null) 
		{
			engineMap = (HashMap) TtsManager.engines.get("com.google.android.tts");
		}

		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.samsung.SMT");
		}
		
		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.huawei.hiai");
		}
		
		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.svox.pico");
		}
		
		// Abort at this point if engine is still null
		if (engineMap == null) return;

		// Create a usable Java locale object out of the string		
		Locale newLocale = LocaleUtil.parseLocale(localeText);
				
		// Load the TextToSpeech object that may has been there earlier
		final TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");

		// Set some of the engine's behaviors
		ttsEngine.setPitch(ttsPitch);
		ttsEngine.setSpeechRate(ttsSpeed);
				
		// Set the language for the TTS engine
		int setLangErr = ttsEngine.setLanguage(newLocale);

		// Match the voice name for the given voice
		if (!voiceName.isEmpty())
		{
			Set voiceSet = (Set) engineMap.get("voice_set");
			
			if (voiceSet != null)
			{
				Voice matchedVoice = null;
				Iterator voiceIterator = voiceSet.iterator();

				while (voiceIterator.hasNext())
				{	
					Voice voiceObj = (Voice) voiceIterator.next();
					if (voiceObj.getName().equals(voiceName))
					{
						boolean notInstalled = voiceObj.getFeatures().contains("notInstalled");
						matchedVoice = voiceObj;
						break;
					}
				}

				// Otherwise take the first installed voice of the locale
				if (matchedVoice == null)
				{
					voiceIterator = voiceSet.iterator();
					while (voiceIterator.hasNext())
					{
						Voice voiceObj = (Voice) voiceIterator.next();
						if (localeText.equals(voiceObj.getLocale().toString())
							&& !voiceObj.getFeatures().contains("notInstalled"))
						{
							matchedVoice = voiceObj;
							break;
						}
					}
				}

				if (matchedVoice != null) ttsEngine.setVoice(matchedVoice);
			}
		}

		// Abort if the language is not supported at this point
		if (setLangErr == TextToSpeech.LANG_NOT_SUPPORTED || setLangErr == TextToSpeech.LANG_MISSING_DATA) 
		{
			Log.e("TTS", "This Language is not supported");
			return;		
		}
			
		// Abort if no text was added
		if (stringText == null) return;
		
		// Share the file and send events while saving
		final UtteranceProgressListener lsn = new UtteranceProgressListener() {
			public void onDone(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					// This rebuilds the name used before synthesis from the same text and locale;
					// both places must call buildMp3Name with these arguments to reach the written
					// file.
					String fileName = FileUtils.buildMp3Name(stringText, localeText);
					
					// Resolve the saved audio file
					File file = FileUtils.resolvePath("app_cache:", "", fileName);

					String referText = RateHelper.buildStoreLink("", "");
					referText = 
						stringText
						+ "\n\n"
						+ "___________________________" + "\n"
						+ "    "
						+ "Made with" + "\n\n"
						+ referText + "\n";

					Context appContext = AppState.context.getApplicationContext();
					String packageName = appContext.getPackageName();
					// The authority must match the FileProvider declared in the manifest, or
					// getUriForFile throws IllegalArgumentException.
					String providerName = packageName + ".provider";
					Uri contentUri = FileProvider.getUriForFile(AppState.context, providerName, file);
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					// These grants let the receiving app open the content Uri without needing its
					// own storage permission.
					shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					shareIntent.setDataAndType(contentUri, "audio/*");
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);  
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, referText);
					activity.startActivity(Intent.createChooser(shareIntent, LocaleUtil.getStringRes(PosKeys.shareChooserTitle))); 
					
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save ondone",
						Boolean.TRUE
					);
					savingVoice = false;
				}
			}
			public void onStart(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save onstart",
						Boolean.TRUE
					);
				}
			}
			public void onError(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save onerror",
						Boolean.TRUE
					);
					savingVoice = false;
				}
			}
		};
				
		ttsEngine.setOnUtteranceProgressListener(lsn);

		// Prepare to speak
		String fileName = FileUtils.buildMp3Name(stringText, localeText);
		File file = FileUtils.resolvePath("app_cache:", "", fileName);
		if (AppState.SdkInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The old file is removed first so the share in onDone cannot pick up audio from an
			// earlier save.
			file.delete();

			// Set just before synthesis and cleared by this listener's callbacks for "save-voice";
			// while true, this method and synthesizeToUri return at once.
			savingVoice = true;

			// Prepare to speak for SDK >= 21
			Bundle uttParams = new Bundle();
			uttParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
						
			// Synthesize for SDK >= 21
			ttsEngine.synthesizeToFile(stringText, uttParams, file, "save-voice");
		}
		else
		{
			file.delete();

			savingVoice = true;

			// Prepare to speak for SDK < 21
			HashMap<String, String> myHashRender = new HashMap<String, String>();
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
			
			// Synthesize for SDK < 21
			ttsEngine.synthesizeToFile(stringText, myHashRender, file.getAbsolutePath());
		}
	}

	public static void synthesizeToFile(final String stringText, 
		final String localeText, 
		final String engineKey, 
		final String voiceName, 
		final float ttsSpeed, 
		final float ttsPitch, 
		final String stringFile, 
		final JsonObject bundleObject
	)
	{
		// Try to find an engine for the given TTS engine name
		HashMap engineMap = null;
		
		engineMap = (HashMap) TtsManager.engines.get(engineKey);
		
		if (engineMap == null) 
		{
			engineMap = (HashMap) TtsManager.engines.get("com.google.android.tts");
		}

		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.samsung.SMT");
		}
		
		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.huawei.hiai");
		}
		
		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.svox.pico");
		}
		
		// Abort at this point if engine is still null
		if (engineMap == null) return;

		// Create a usable Java locale object out of the string		
		Locale newLocale = LocaleUtil.parseLocale(localeText);
				
		// Load the TextToSpeech object that may has been there earlier
		final TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");

		// Set some of the engine's behaviors
		ttsEngine.setPitch(ttsPitch);
		ttsEngine.setSpeechRate(ttsSpeed);
				
		// Set the language for the TTS engine
		int setLangErr = ttsEngine.setLanguage(newLocale);

		// Match the voice name for the given voice
		if (!voiceName.isEmpty())
		{
			Set voiceSet = (Set) engineMap.get("voice_set");
			
			if (voiceSet != null)
			{
				Voice matchedVoice = null;
				Iterator voiceIterator = voiceSet.iterator();

				while (voiceIterator.hasNext())
				{	
					Voice voiceObj = (Voice) voiceIterator.next();
					if (voiceObj.getName().equals(voiceName))
					{
						boolean notInstalled = voiceObj.getFeatures().contains("notInstalled");
						matchedVoice = voiceObj;
						break;
					}
				}

				// Otherwise take the first installed voice of the locale
				if (matchedVoice == null)
				{
					voiceIterator = voiceSet.iterator();
					while (voiceIterator.hasNext())
					{
						Voice voiceObj = (Voice) voiceIterator.next();
						if (localeText.equals(voiceObj.getLocale().toString())
							&& !voiceObj.getFeatures().contains("notInstalled"))
						{
							matchedVoice = voiceObj;
							break;
						}
					}
				}

				if (matchedVoice != null) ttsEngine.setVoice(matchedVoice);
			}
		}

		// Abort if the language is not supported at this point
		if (setLangErr == TextToSpeech.LANG_NOT_SUPPORTED || setLangErr == TextToSpeech.LANG_MISSING_DATA) 
		{
			Log.e("TTS", "This Language is not supported");
			return;		
		}
			
		// Abort if no text was added
		if (stringText == null) return;
		
		// Send events while saving
		final UtteranceProgressListener lsn = new UtteranceProgressListener() {
			public void onDone(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save ondone",
						Boolean.TRUE
					);
					savingVoice = false;
				}
			}
			public void onStart(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save onstart",
						Boolean.TRUE
					);
				}
			}
			public void onError(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save onerror",
						Boolean.TRUE
					);
					savingVoice = false;
				}
			}
		};
				
		ttsEngine.setOnUtteranceProgressListener(lsn);

		// Prepare to speak
		File file = new File(stringFile);
		if (AppState.SdkInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP)
		{
			if (file.exists()) file.delete();

			savingVoice = true;

			// Prepare to speak for SDK >= 21
			Bundle uttParams = new Bundle();
			uttParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
						
			// Synthesize for SDK >= 21
			ttsEngine.synthesizeToFile(stringText, uttParams, file, "save-voice");
		}
		else
		{
			if (file.exists()) file.delete();

			savingVoice = true;

			// Prepare to speak for SDK < 21
			HashMap<String, String> myHashRender = new HashMap<String, String>();
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
			
			// Synthesize for SDK < 21
			ttsEngine.synthesizeToFile(stringText, myHashRender, stringFile);
		}
	}
	
	public static void synthesizeToUri(
		final String stringText, 
		final VoiceConfig speechSettings, 
		final Uri targetUri, 
		final JsonObject bundleObject
	)
	{
		// Abort if we are already saving a file
		if (savingVoice) return;

		// Extract info from the given speech settings
		String localeText = speechSettings.locale;
		String engineKey = speechSettings.engine;
		String voiceName = speechSettings.voiceId;
		float ttsSpeed = speechSettings.speechRate;
		float ttsPitch = speechSettings.pitch;

		// Try to find an engine for the given TTS engine name
		HashMap engineMap = null;
		
		engineMap = (HashMap) TtsManager.engines.get(engineKey);
		
		if (engineMap == null) 
		{
			engineMap = (HashMap) TtsManager.engines.get("com.google.android.tts");
		}

		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.samsung.SMT");
		}
		
		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.huawei.hiai");
		}
		
		if (engineMap == null)
		{
			engineMap = (HashMap) TtsManager.engines.get("com.svox.pico");
		}
		
		// Abort at this point if engine is still null
		if (engineMap == null) return;

		// Create a usable Java locale object out of the string		
		Locale newLocale = LocaleUtil.parseLocale(localeText);
				
		// Load the TextToSpeech object that may has been there earlier
		final TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");

		// Set some of the engine's behaviors
		ttsEngine.setPitch(ttsPitch);
		ttsEngine.setSpeechRate(ttsSpeed);
				
		// Set the language for the TTS engine
		int setLangErr = ttsEngine.setLanguage(newLocale);

		// Match the voice name for the given voice
		if (!voiceName.isEmpty())
		{
			Set voiceSet = (Set) engineMap.get("voice_set");
			
			if (voiceSet != null)
			{
				Voice matchedVoice = null;
				Iterator voiceIterator = voiceSet.iterator();

				while (voiceIterator.hasNext())
				{	
					Voice voiceObj = (Voice) voiceIterator.next();
					if (voiceObj.getName().equals(voiceName))
					{
						boolean notInstalled = voiceObj.getFeatures().contains("notInstalled");
						matchedVoice = voiceObj;
						break;
					}
				}

				// Otherwise take the first installed voice of the locale
				if (matchedVoice == null)
				{
					voiceIterator = voiceSet.iterator();
					while (voiceIterator.hasNext())
					{
						Voice voiceObj = (Voice) voiceIterator.next();
						if (localeText.equals(voiceObj.getLocale().toString())
							&& !voiceObj.getFeatures().contains("notInstalled"))
						{
							matchedVoice = voiceObj;
							break;
						}
					}
				}

				if (matchedVoice != null) ttsEngine.setVoice(matchedVoice);
			}
		}

		// Abort if the language is not supported at this point
		if (setLangErr == TextToSpeech.LANG_NOT_SUPPORTED || setLangErr == TextToSpeech.LANG_MISSING_DATA) 
		{
			Log.e("TTS", "This Language is not supported");
			return;		
		}
			
		// Abort if no text was added
		if (stringText == null) return;
		
		// Copy the file to the target and send events while saving
		final UtteranceProgressListener lsn = new UtteranceProgressListener() {
			public void onDone(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					// This must name the same temp file written below; it is copied to the Uri
					// only after onDone.
					File file = FileUtils.resolvePath("app_cache:", "", "temp_synth_speech.wav");
					FileUtils.saveFileToUri(file, targetUri);

					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save ondone",
						Boolean.TRUE
					);
					savingVoice = false;
				}
			}
			public void onStart(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save onstart",
						Boolean.TRUE
					);
				}
			}
			public void onError(String utteranceId)
			{
				if (utteranceId.equals("save-voice"))
				{
					EventDispatcher.sendEventWithData(
						bundleObject,
						"tts-save onerror",
						Boolean.TRUE
					);
					savingVoice = false;
				}
			}
		};
				
		ttsEngine.setOnUtteranceProgressListener(lsn);

		// Prepare to speak
		File file = FileUtils.resolvePath("app_cache:", "", "temp_synth_speech.wav");
		if (AppState.SdkInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP)
		{
			file.delete();

			savingVoice = true;

			// Prepare to speak for SDK >= 21
			Bundle uttParams = new Bundle();
			uttParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
						
			// Synthesize for SDK >= 21
			ttsEngine.synthesizeToFile(stringText, uttParams, file, "save-voice");
		}
		else
		{
			file.delete();

			savingVoice = true;

			// Prepare to speak for SDK < 21
			HashMap<String, String> myHashRender = new HashMap<String, String>();
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
			
			// Synthesize for SDK < 21
			ttsEngine.synthesizeToFile(stringText, myHashRender, file.getAbsolutePath());
		}
	}
	
	public static void initEngines(final JsonObject bundleObject)
	{
		// Abort if initializing
		if (TtsManager.initializing) return;
		
		TtsManager.initializing = true;
		
		// List the installed engines
		final TextToSpeech probe = new TextToSpeech(AppState.context, null);
		List<TextToSpeech.EngineInfo> installedEngines = probe.getEngines();
		int engineCount = installedEngines.size();
		probe.shutdown();
		// Engines are compared by count only; when the count matches, the existing map and its
		// TextToSpeech objects are kept and the bundle is sent at once.
		if (engineCount == TtsManager.engines.size())
		{
			TtsManager.initializing = false;
			EventDispatcher.sendBundle(bundleObject);
			return;
		}
		// The old map is replaced, so listeners from earlier rounds look up their names in this
		// new map.
		TtsManager.engines = new HashMap();
		for (int i = 0; i < engineCount; i++)
		{
			TextToSpeech.EngineInfo engineData = installedEngines.get(i);
			String engineName = engineData.name;

			// Each engine gets its own instance bound to its package name, and its status stays
			// busy until EngineInitListener reports.
			TextToSpeech ttsEngine = new TextToSpeech(
				AppState.context, 
				new EngineInitListener(engineName, bundleObject), 
				engineName
			);
			
			HashMap engineEntry = new HashMap();
			engineEntry.put("engine", engineData);
			engineEntry.put("name", engineData.name);
			engineEntry.put("tts", ttsEngine);
			engineEntry.put("status", EngineStatus.busy);
			engineEntry.put("voice_set", null);
			
			TtsManager.engines.put(engineName, engineEntry);
		}
		
		// Initialization continues asynchronously after this, so the flag only guards the setup
		// loop above.
		TtsManager.initializing = false;
	}

	public static enum EngineStatus {
		emptyness, busy, ready, failed;
	}

	/**
	 * The caller's bundle is sent once per engine on success or init failure, so a caller waiting
	 * on it hears from each engine separately.
	 */
	public static class EngineInitListener implements TextToSpeech.OnInitListener
	{
		final String engineName;
		final JsonObject bundleObject;

		EngineInitListener(String engineName, JsonObject bundleObject)
		{
			this.engineName = engineName;
			this.bundleObject = bundleObject;
		}

		@Override
		public void onInit(int status)
		{
			boolean initWasPossible = (status == TextToSpeech.SUCCESS);
			// The map is looked up when the callback arrives, so it reflects whichever engines map
			// is current then.
			HashMap engineMap = (HashMap) TtsManager.engines.get(engineName);

			// Store the result in the internal hash map
			if (!initWasPossible)
			{
				Log.e("TTS", "Initilization Failed!");
				if (engineMap != null) engineMap.put("status", EngineStatus.failed);
				EventDispatcher.sendBundle(bundleObject);
				return;
			}
			
			// Store all voices
			TextToSpeech ttsEngine = (TextToSpeech) engineMap.get("tts");
			Set voiceSet = null;
			try
			{
				voiceSet = ttsEngine.getVoices();
				engineMap.put("voice_set", voiceSet);
			}
			catch (Exception err)
			{
				engineMap.put("status", EngineStatus.failed);
				return;
			}
				
			// Status becomes ready only after the voice set is stored, so a ready engine always
			// has voice_set filled in.
			engineMap.put("status", EngineStatus.ready);
			EventDispatcher.sendBundle(bundleObject);	
		}
	}

	public static void refreshVoicesDelayed(int waitTime, final JsonObject bundleObject)
	{
		// The task runs on this Timer's own thread after waitTime milliseconds, with a new Timer
		// for each call.
		final Timer t = new Timer();
		
		t.schedule(new TimerTask() {
			@Override
			public void run()
			{
				// This run is the Timer's only task, so its thread ends after it.
				t.cancel();
				// A run that overlaps another returns without sending the bundle.
				synchronized (TtsManager.class)
				{
					if (refreshing) return;
					refreshing = true;
				}

				ArrayList voiceList = new ArrayList();

				for (Iterator iter = TtsManager.engines.keySet().iterator(); iter.hasNext(); )
				{
					final String engineKey = (String) iter.next();

					collectVoices(voiceList, engineKey);
				}

				refreshing = false;
				// The list is filled separately and swapped in whole, so readers of voices see
				// either the old list or the complete new one.
				TtsManager.voices = voiceList;

				EventDispatcher.sendBundle(bundleObject);
			}
		}, waitTime);
	}

	public static void shutdownAll()
	{
		Collection allEngines = TtsManager.engines.values();

		Iterator iterEngines = allEngines.iterator();

		while (iterEngines.hasNext())
		{
			HashMap engineMap = (HashMap) iterEngines.next();
			TextToSpeech tts = (TextToSpeech) engineMap.get("tts");
			tts.stop();
			tts.shutdown();
		}
		// An empty map makes the next initEngines build new engines.
		TtsManager.engines = new HashMap();
	}
}
