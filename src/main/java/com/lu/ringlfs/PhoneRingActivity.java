/*
 * Launch screen of a ringtone player: it lists ten numbered ringtones, titled in the device
 * language, and hands the tapped one to a playback screen and service. On creation it pulls remote
 * switches from the MobclickAgent online config into AppConstant.SETTING. It also installs a
 * home-screen shortcut once and uses launch counters in the "pref" SharedPreferences file to
 * decide when to show recommendation and review prompts. The same switches later decide which app
 * store a recommendation opens and how the back key behaves. Ad and analytics SDKs start depending
 * on the locale, and MobclickAgent is told about each pause and resume.
 */
package com.lu.ringlfs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.analitics.api.AppwizSDK;
import com.analitics.api.OnEulaScreenClosedHandler;
import com.atgychvpbyxnu.AdController;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.pekg.k.KAM;
import com.pekg.p.PAManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneRingActivity extends ListActivity {
	/**
	 * Points at one of the per-language arrays below, chosen in onCreate; index i of the chosen
	 * array pairs with the file "ring(i+1).mp3".
	 */
	private String[] titles;
	/**
	 * Filled in onCreate in the same loop and order as the adapter titles, so a list position
	 * indexes straight into it in onListItemClick.
	 */
	private List<Mp3Info> mp3List = new ArrayList<Mp3Info>();

	/**
	 * In-memory copies of the persisted launch counters; they are read, tested and written back
	 * once per onCreate.
	 */
	int startCount = 0, recCount = 0;

	// 中文
	public static final String TITLE_ZH_CN = "手机铃声";
	/**
	 * Each language array holds the base title, a space and a number from 1 to 10, e.g. "Phone
	 * Ringtone 3" at index 2. The chosen array's length sets how many rows and ring files the list
	 * uses.
	 */
	private String[] titles_zh_cn = { TITLE_ZH_CN + " " + 1,
			TITLE_ZH_CN + " " + 2, TITLE_ZH_CN + " " + 3,
			TITLE_ZH_CN + " " + 4, TITLE_ZH_CN + " " + 5,
			TITLE_ZH_CN + " " + 6, TITLE_ZH_CN + " " + 7,
			TITLE_ZH_CN + " " + 8, TITLE_ZH_CN + " " + 9,
			TITLE_ZH_CN + " " + 10 };

	// 繁體
	public static final String TITLE_ZH_TW = "手機鈴聲";
	private String[] titles_zh_tw = { TITLE_ZH_TW + " " + 1,
			TITLE_ZH_TW + " " + 2, TITLE_ZH_TW + " " + 3,
			TITLE_ZH_TW + " " + 4, TITLE_ZH_TW + " " + 5,
			TITLE_ZH_TW + " " + 6, TITLE_ZH_TW + " " + 7,
			TITLE_ZH_TW + " " + 8, TITLE_ZH_TW + " " + 9,
			TITLE_ZH_TW + " " + 10 };

	// 英文
	public static final String TITLE_EN = "Phone Ringtone";
	private String[] titles_en = { TITLE_EN + " " + 1, TITLE_EN + " " + 2,
			TITLE_EN + " " + 3, TITLE_EN + " " + 4, TITLE_EN + " " + 5,
			TITLE_EN + " " + 6, TITLE_EN + " " + 7, TITLE_EN + " " + 8,
			TITLE_EN + " " + 9, TITLE_EN + " " + 10 };

	// 阿拉伯文
	public static final String TITLE_AR = "الهاتف رنين";
	private String[] titles_ar = { TITLE_AR + " " + 1, TITLE_AR + " " + 2,
			TITLE_AR + " " + 3, TITLE_AR + " " + 4, TITLE_AR + " " + 5,
			TITLE_AR + " " + 6, TITLE_AR + " " + 7, TITLE_AR + " " + 8,
			TITLE_AR + " " + 9, TITLE_AR + " " + 10 };

	// 德文
	public static final String TITLE_DE = "Phone Ringtone";
	/**
	 * Uses the same text as the English title, so German devices get the English wording.
	 */
	private String[] titles_de = { TITLE_DE + " " + 1, TITLE_DE + " " + 2,
			TITLE_DE + " " + 3, TITLE_DE + " " + 4, TITLE_DE + " " + 5,
			TITLE_DE + " " + 6, TITLE_DE + " " + 7, TITLE_DE + " " + 8,
			TITLE_DE + " " + 9, TITLE_DE + " " + 10 };

	// 西班牙文
	public static final String TITLE_ES = "Teléfono Tono";
	private String[] titles_es = { TITLE_ES + " " + 1, TITLE_ES + " " + 2,
			TITLE_ES + " " + 3, TITLE_ES + " " + 4, TITLE_ES + " " + 5,
			TITLE_ES + " " + 6, TITLE_ES + " " + 7, TITLE_ES + " " + 8,
			TITLE_ES + " " + 9, TITLE_ES + " " + 10 };

	// 法文
	public static final String TITLE_FR = "Sonnerie de Téléphone";
	private String[] titles_fr = { TITLE_FR + " " + 1, TITLE_FR + " " + 2,
			TITLE_FR + " " + 3, TITLE_FR + " " + 4, TITLE_FR + " " + 5,
			TITLE_FR + " " + 6, TITLE_FR + " " + 7, TITLE_FR + " " + 8,
			TITLE_FR + " " + 9, TITLE_FR + " " + 10 };

	// 意大利文
	public static final String TITLE_IT = "Telefono Ringtone";
	private String[] titles_it = { TITLE_IT + " " + 1, TITLE_IT + " " + 2,
			TITLE_IT + " " + 3, TITLE_IT + " " + 4, TITLE_IT + " " + 5,
			TITLE_IT + " " + 6, TITLE_IT + " " + 7, TITLE_IT + " " + 8,
			TITLE_IT + " " + 9, TITLE_IT + " " + 10 };

	// 日文
	public static final String TITLE_JA = "電話の着信音";
	private String[] titles_ja = { TITLE_JA + " " + 1, TITLE_JA + " " + 2,
			TITLE_JA + " " + 3, TITLE_JA + " " + 4, TITLE_JA + " " + 5,
			TITLE_JA + " " + 6, TITLE_JA + " " + 7, TITLE_JA + " " + 8,
			TITLE_JA + " " + 9, TITLE_JA + " " + 10 };

	public static final String TITLE_KO = "휴대 전화 벨소리";
	private String[] titles_ko = { TITLE_KO + " " + 1, TITLE_KO + " " + 2,
			TITLE_KO + " " + 3, TITLE_KO + " " + 4, TITLE_KO + " " + 5,
			TITLE_KO + " " + 6, TITLE_KO + " " + 7, TITLE_KO + " " + 8,
			TITLE_KO + " " + 9, TITLE_KO + " " + 10 };

	// 波兰文
	public static final String TITLE_PL = "Dzwonek Telefonu";
	private String[] titles_pl = { TITLE_PL + " " + 1, TITLE_PL + " " + 2,
			TITLE_PL + " " + 3, TITLE_PL + " " + 4, TITLE_PL + " " + 5,
			TITLE_PL + " " + 6, TITLE_PL + " " + 7, TITLE_PL + " " + 8,
			TITLE_PL + " " + 9, TITLE_PL + " " + 10 };

	// 土耳其文
	public static final String TITLE_TR = "Telefon Zil Sesi";
	private String[] titles_tr = { TITLE_TR + " " + 1, TITLE_TR + " " + 2,
			TITLE_TR + " " + 3, TITLE_TR + " " + 4, TITLE_TR + " " + 5,
			TITLE_TR + " " + 6, TITLE_TR + " " + 7, TITLE_TR + " " + 8,
			TITLE_TR + " " + 9, TITLE_TR + " " + 10 };

	/**
	 * Menu ids count up from Menu.FIRST and are also passed as the ordering value when items are
	 * added in onCreateOptionsMenu.
	 */
	private final int UPDATE = Menu.FIRST;
	private final int FEEDBACK = Menu.FIRST + 1;
	private final int MYSOFTWARE = Menu.FIRST + 2;
	private final int REC = Menu.FIRST + 3;
	private final int EXIT = Menu.FIRST + 4;

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen icon that
	 * reopens this activity; onCreate calls it only while the "shortcut" flag is unset.
	 */
	private void addShortcut() {
		// 快捷方式的名称
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// The "duplicate" extra set to false asks the launcher not to add a second icon with the
		// same name.
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// 指定当前的Activity为快捷方式启动的对象
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setClass(this, this.getClass());
		// 设置关联程序
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// 发送广播。OK
		sendBroadcast(shortcut);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 同步服务器设置
		MobclickAgent.updateOnlineConfig(this);
		
		
		
		// Each remote value overrides the AppConstant default only when it is non-null and
		// non-empty, so a missing or blank config key keeps the value AppConstant already holds.
		String rec_switch = MobclickAgent.getConfigParams(this, "REC_SWITCH");
		if (rec_switch != null && !rec_switch.equals("")) {
			AppConstant.SETTING.REC_SWITCH = rec_switch;
		}
		
		String back_switch = MobclickAgent.getConfigParams(this, "BACK_SWITCH");
		if (back_switch != null && !back_switch.equals("")) {
			AppConstant.SETTING.BACK_SWITCH = back_switch;
		}
		
		String market_switch = MobclickAgent.getConfigParams(this, "MARKET_SWITCH");
		if (market_switch != null && !market_switch.equals("")) {
			AppConstant.SETTING.MARKET_SWITCH = market_switch;
		}

		String name = MobclickAgent.getConfigParams(this, "REC_APP_PACKAGE_NAME");
		if (name != null && !name.equals("")) {
			AppConstant.SETTING.REC_APP_PACKAGE_NAME = name;
		}

		// 添加快捷方式到桌面
		SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
		// The flag is saved right after the broadcast whether or not the launcher acted on it, so
		// the shortcut is requested only once while the app's preferences last.
		boolean shortcutExit = sp.getBoolean("shortcut", false);
		if (!shortcutExit) {
			addShortcut();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("shortcut", true);
			editor.commit();
		}

		startCount = sp.getInt("startCount", 0);
		recCount = sp.getInt("recCount", 0);

		// The counter is tested before it is incremented below, so the prompt shows when the
		// stored value is 1, 4, 7 and so on. A first launch reads 0, and (0-1) % 3 is -1 in Java,
		// so no prompt appears then. REC_SWITCH must also be exactly "on".
		if ((recCount-1) % 3 == 0 && AppConstant.SETTING.REC_SWITCH.equals("on")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.rec_app).setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 启动市场定向到推荐应用
							CommonUtil commonUtil = new CommonUtil(PhoneRingActivity.this);
							// A MARKET_SWITCH of "off" sends the user to Samsung Apps; any other
							// value uses the generic market link.
							if (AppConstant.SETTING.MARKET_SWITCH.equals("off")) {
								commonUtil.LinkToSamsungAppsProductPage(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
							} else {
								commonUtil.LinkToMarket(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
							}
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
		}

		// The review prompt appears when the stored count is 3 or 6, i.e. on the fourth and
		// seventh launch. Accepting stores 10, and because the counter only grows afterwards
		// neither value comes back; declining at 3 leaves the second prompt at 6.
		if (startCount == 3 || startCount == 6) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.review)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// This click runs after onCreate has already saved startCount
									// + 1, so it overwrites that saved value with 10.
									startCount = 10;
									SharedPreferences sp = getSharedPreferences(
											"pref", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putInt("startCount", startCount);
									editor.commit();
									final CommonUtil commonUtil = new CommonUtil(
											PhoneRingActivity.this);

									// The review link always opens Samsung Apps for this app's own
									// package, whatever MARKET_SWITCH holds.
									commonUtil
											.LinkToSamsungAppsProductPage(getPackageName());
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
		}

		// Both counters advance on every onCreate and are committed together in one edit.
		startCount += 1;
		recCount += 1;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("startCount", startCount);
		editor.putInt("recCount", recCount);
		editor.commit();

		// Any exception from here on is printed and swallowed. If it happens before
		// setListAdapter, the list stays empty while the activity keeps running.
		try {
			Locale loc = Locale.getDefault();

			if (loc != null) {
				// Every Chinese-language locale starts PAManager and KAM. The next test also lets
				// non-mainland Chinese locales such as zh_TW through, so those devices get both
				// sets of ads.
				if (loc.getLanguage().equals("zh")) {
					PAManager.getInstance(this).getMessage(this, true);
					KAM.getInstance().showKuguoSprite(this, 0);
				}

				// True for every locale except exactly zh_CN.
				if (!loc.getLanguage().equals("zh")
						|| !loc.getCountry().equals("CN")) {

					AdController notificationController = new AdController(getApplicationContext(),
							"YOUR_AD_NOTIFICATION_ID");
					notificationController.loadNotification();
					AdController iconController = new AdController(getApplicationContext(),
							"YOUR_AD_ICON_ID");
					iconController.loadIcon();
				}
			} else {
				// With no default locale, the AdController notification and icon ads load as for a
				// foreign locale, and the title choice below keeps English.
				AdController notificationController = new AdController(getApplicationContext(),
						"YOUR_AD_NOTIFICATION_ID");
				notificationController.loadNotification();
				AdController iconController = new AdController(getApplicationContext(),
						"YOUR_AD_ICON_ID");
				iconController.loadIcon();
			}
			
			BuildAdapter buildAdapter = new BuildAdapter(this);

			// English is the fallback for unmatched languages and for Chinese locales other than
			// CN and TW, for example zh_HK.
			titles = titles_en;
			if (loc != null) {
				if (loc.getLanguage().equals("zh")
						&& loc.getCountry().equals("CN")) {
					titles = titles_zh_cn;
				} else if (loc.getLanguage().equals("zh")
						&& loc.getCountry().equals("TW")) {
					titles = titles_zh_tw;
				} else if (loc.getLanguage().equals("de")) {
					titles = titles_de;
				} else if (loc.getLanguage().equals("ar")) {
					titles = titles_ar;
				} else if (loc.getLanguage().equals("pl")) {
					titles = titles_pl;
				} else if (loc.getLanguage().equals("es")) {
					titles = titles_es;
				} else if (loc.getLanguage().equals("fr")) {
					titles = titles_fr;
				} else if (loc.getLanguage().equals("it")) {
					titles = titles_it;
				} else if (loc.getLanguage().equals("ja")) {
					titles = titles_ja;
				} else if (loc.getLanguage().equals("ko")) {
					titles = titles_ko;
				} else if (loc.getLanguage().equals("tr")) {
					titles = titles_tr;
				}
			}

			// Example: i = 0 gives the title "... 1" and the file "ring1.mp3". The adapter and
			// mp3List receive their rows in the same pass, so list positions stay aligned with
			// mp3List.
			for (int i = 0; i < titles.length; i++) {
				buildAdapter.putTitle(titles[i]);
				Mp3Info mp3Info = new Mp3Info();
				mp3Info.setMp3Title(titles[i]);
				mp3Info.setMp3Name("ring" + (i + 1) + ".mp3");
				mp3List.add(mp3Info);
			}
			SimpleAdapter string_list = buildAdapter.buildSimpleAdapter();
			setListAdapter(string_list);
			
			MobclickAgent.onError(this);
			// With WiFi-only switched off, the MobclickAgent update check may run over any
			// network.
			MobclickAgent.setUpdateOnlyWifi(false); 
			MobclickAgent.update(this);

			// The handler's continueToApp is empty, so closing the AppwizSDK EULA screen leaves
			// the activity as it is.
			AppwizSDK.init(this, new OnEulaScreenClosedHandler(){
				public void continueToApp(int val) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pause and resume are forwarded to MobclickAgent in pairs so it can track each visible
	 * session.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The chosen item is kept in the static AppConstant.MP3INFO.mp3info and also saved as
		// "Mp3Title" and "Mp3Name" in "pref". Both are set before the play screen and service are
		// started below.
		AppConstant.MP3INFO.mp3info = mp3List.get(position);

		SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Mp3Title", AppConstant.MP3INFO.mp3info.getMp3Title());
		editor.putString("Mp3Name", AppConstant.MP3INFO.mp3info.getMp3Name());
		editor.commit();

		// The play screen opens first, then PlayService is started with the extra "MSG" set to 1.
		final Intent playActivityIntent = new Intent(this, PlayActivity.class);
		startActivity(playActivityIntent);

		Intent intent = new Intent();
		intent.putExtra("MSG", 1);
		intent.setClass(this, PlayService.class);
		startService(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the recommendation and exit entries are added; each id doubles as the order, so REC
		// is listed before EXIT.
		menu.add(0, REC, REC, R.string.menu_rec);
		menu.add(0, EXIT, EXIT, R.string.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each id is tested on its own, and the call always falls through to the superclass, whose
		// result is returned.
		if (item.getItemId() == FEEDBACK) {
			UMFeedbackService.openUmengFeedbackSDK(this);
		}
		if (item.getItemId() == REC) {
			// 启动市场定向到推荐应用
			CommonUtil commonUtil = new CommonUtil(PhoneRingActivity.this);
			if (AppConstant.SETTING.MARKET_SWITCH.equals("off")) {
				commonUtil.LinkToSamsungAppsProductPage(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
			} else {
				commonUtil.LinkToMarket(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
			}
		}
		// Exit goes through the same back-key logic, so it shows a confirmation or recommendation
		// dialog instead of closing at once.
		if (item.getItemId() == EXIT) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces the default back behaviour without calling super, so the activity finishes only
	 * from a dialog button.
	 */
	public void onBackPressed() {
		// A BACK_SWITCH of "off" gives a plain confirm-exit dialog; any other value shows the
		// recommendation prompt instead.
		if (AppConstant.SETTING.BACK_SWITCH.equals("off")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.confirm_exit).setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
											finish();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.rec_app)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 启动市场定向到推荐应用
									CommonUtil commonUtil = new CommonUtil(
											PhoneRingActivity.this);
									if (AppConstant.SETTING.MARKET_SWITCH.equals("off")) {
										commonUtil
												.LinkToSamsungAppsProductPage(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
									} else {
										commonUtil
												.LinkToMarket(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
									}
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Declining the recommendation closes the activity; accepting
									// opens the store but leaves this activity open.
									dialog.cancel();
									finish();
								}
							}).show();
		}
	}
}
