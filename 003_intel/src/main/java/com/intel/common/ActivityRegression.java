package com.intel.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.rules.engine.storage.RuleStore;
import com.intel.context.rules.engine.storage.schema.TableInfo;
import com.intel.util.JsonModel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegression implements JsonModel {
	protected Integer currentItemCount;
	protected Integer totalItems;
	protected Integer itemsPerPage;
	protected String nextLink;
	protected String previousLink;
	protected int currentPage = 1;
	private String kind;

	private String pagingLinkTemplate;

	public ActivityRegression() {
	}

	public ActivityRegression(JSONObject json) throws JSONException {
		jsonToObject(json);
	}

	public void jsonToObject(JSONObject json) throws JSONException {
		currentItemCount = getIntegerValue(json, "currentItemCount");
		totalItems = getIntegerValue(json, "totalItems");
		itemsPerPage = getIntegerValue(json, "itemsPerPage");
		nextLink = getStringValue(json, "nextLink");
		previousLink = getStringValue(json, "previousLink");
		pagingLinkTemplate = getStringValue(json, "pagingLinkTemplate");
		itemsPerPage = itemsPerPage == null ? 0 : itemsPerPage.intValue();
		totalItems = totalItems == null ? 0 : totalItems.intValue();
		if (json.has("kind")) {
			kind = json.getString("kind");
		}
	}

	public JSONObject objectToJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("currentItemCount", currentItemCount);
		json.put("totalItems", totalItems);
		json.put("itemsPerPage", itemsPerPage);
		json.put("nextLink", nextLink);
		json.put("previousLink", previousLink);
		json.put("pagingLinkTemplate", pagingLinkTemplate);
		json.put("kind", kind);
		return json;
	}

	public boolean hasNext() {
		if (this.totalItems > (currentPage * this.itemsPerPage))
			return true;
		else
			return false;
	}

	public boolean hasPrevious() {
		if (currentPage > 1)
			return true;
		else
			return false;
	}

	public boolean hasPage(int count) {
		if (((count * itemsPerPage) - itemsPerPage) < this.totalItems)
			return true;
		else
			return false;
	}

	public static void debug(final String message) {
		Log.d("CspAndroid", message);
	}

	public static void error(final String message) {
		Log.e("CspAndroid", message);
	}

	public static String getFormatDate(long dateTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = df.format(dateTime) + "Z";
		return date;
	}

	public static String getFormatDate(long dateTime, String pattern,
			String timeZone) {
		SimpleDateFormat df = new SimpleDateFormat(pattern, java.util.Locale.US);
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		df.setTimeZone(tz);
		int offset = Math.abs(tz.getOffset(dateTime)) / 60000;
		String date = df.format(dateTime)
				+ (offset == 0 ? "Z" : (tz.getOffset(dateTime) < 0 ? "-" : "+")
						+ String.format(java.util.Locale.US, "%02d:%02d",
								offset / 60, offset % 60));
		return date;
	}

	public static String join(Collection<?> s, String delimiter) {
		StringBuilder builder = new StringBuilder();
		Iterator<?> iter = s.iterator();
		while (iter.hasNext()) {
			builder.append(iter.next().toString());
			if (!iter.hasNext()) {
				break;
			}
			builder.append(delimiter);
		}
		return builder.toString();
	}

	public static String getContactNameByNumber(Context pContext, String number) {
		String name = "";
		Cursor localCursor = null;

		localCursor = queryPhoneLookup(pContext, number);

		if (localCursor != null) {
			if (localCursor.moveToFirst()) {
				name = localCursor.getString(localCursor
						.getColumnIndex("display_name"));
			}
			localCursor.close();
		}

		return name;
	}

	public static String getNormalizedContactNumber(Context pContext,
			String number) {
		String contactNumber = "";
		Cursor localCursor = null;

		localCursor = queryPhoneLookup(pContext, number);

		if (localCursor != null) {
			if (localCursor.moveToFirst()) {
				contactNumber = localCursor.getString(localCursor
						.getColumnIndex(PhoneLookup.NUMBER));
			}
			localCursor.close();
		}

		return contactNumber;
	}

	private static Cursor queryPhoneLookup(Context pContext, String number) {
		ContentResolver localContentResolver = pContext.getContentResolver();
		Cursor localCursor = localContentResolver.query(Uri.withAppendedPath(
				PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
						PhoneLookup.NUMBER }, null, null, null);

		return localCursor;
	}

	/**
	 * Creates the tables of the given model classes, skipping the tables
	 * that already exist in the database.
	 * 
	 * @param listModelClasses
	 *            : List of Classes
	 */
	public static void createTables(List<Class> listModelClasses,
			RuleStore datasource) {
		// verify already exist tables and remove from list
		listModelClasses = removeExistingTables(listModelClasses, datasource);
		try {
			for (Class<?> cls : listModelClasses) {
				TableInfo tableDefinition = TableInfo.forClass(cls);
				if (tableDefinition != null) {
					String sql = tableDefinition.createTableSql();
					SQLiteDatabase db = datasource.getDatabase();
					try {
						db.execSQL(sql);
					} catch (Exception e) {
						Log.e("RulesEngine", "Error creating table for " + cls.getName(), e);
					}
					Log.d("RulesEngine", sql);
				}
			}
		} catch (Exception exc) {
			Log.e("RulesEngine", "Error", exc);
		} finally {
			datasource.closeDatabase();
		}
	}

	private static <T> List<Class> removeExistingTables(
			List<Class> listModelClasses, RuleStore ds) {
		Cursor cursor = null;
		List<String> tables = new ArrayList<String>();
		try {
			SQLiteDatabase db = ds.getDatabase();
			String tableName = "name";

			cursor = db.query("sqlite_master", tableName.split(","),
					"type='table'", null, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String table = cursor.getString(cursor
						.getColumnIndex(tableName));
				tables.add(table);
				while (cursor.moveToNext()) {
					table = cursor.getString(cursor.getColumnIndex(tableName));
					tables.add(table);
				}
			}
		} catch (Exception ex) {
			Log.d("RulesEngine", String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
			ds.closeDatabase();
		}
		List<Class> listSupportedTables = new ArrayList<Class>();
		for (Class cls : listModelClasses) {
			if (tables.contains(TableInfo.simpleName(cls.getName()))) {
				listSupportedTables.add(cls);
			}
		}
		for (Class cls : listSupportedTables) {
			listModelClasses.remove(cls);
		}
		return listModelClasses;
	}

	public static ContextType getClassName(String nameRuleObject) {
		List<ContextType> contexts = Arrays.asList(ContextType.values());
		for (ContextType ct : contexts) {
			Class<?> contextClass = ct.getItemClass();
			String className = contextClass.getName();
			if (className.toUpperCase().contains(nameRuleObject.toUpperCase()))
				return ct;
		}
		return null;
	}

	public static String encrypt(String message) {

		byte[] enc = null;
		try {
			byte[] cipherText = null;

			byte[] kbytes = "ENCRYPTION_KEY_SEED".getBytes("UTF-8");

			kbytes = deriveAesKey(kbytes);

			byte[] input = message.getBytes("UTF-8");

			javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(
					kbytes, "AES");
			javax.crypto.Cipher cipher = javax.crypto.Cipher
					.getInstance("AES");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
			cipherText = cipher.doFinal(input);
			enc = cipherText;

		} catch (Exception e) {
			error(e.getMessage());
		}
		return toHex(enc);
	}

	public static String decrypt(String encrypted) {
		String output = null;
		byte[] decrypted = null;
		try {
			byte[] kbytes = "ENCRYPTION_KEY_SEED".getBytes("UTF-8");

			kbytes = deriveAesKey(kbytes);

			byte[] encryptedBytes = new byte[encrypted.length() / 2];
			for (int i = 0; i < encryptedBytes.length; i++) {
				encryptedBytes[i] = Integer.valueOf(
						encrypted.substring(2 * i, 2 * i + 2), 16).byteValue();
			}

			SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(kbytes,
					"AES");
			javax.crypto.Cipher cipher = javax.crypto.Cipher
					.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			decrypted = cipher.doFinal(encryptedBytes);

			output = new String(decrypted, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private static byte[] deriveAesKey(byte[] kbytes) throws Exception {

		// A 128-bit key from the seed's SHA-256 digest (hosts no longer have the "Crypto" SHA1PRNG)
		kbytes = Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256").digest(kbytes), 16);

		return kbytes;
	}

	public static byte[] toByte(final String hexEncoded) {
		byte[] result = new byte[hexEncoded.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.valueOf(hexEncoded.substring(2 * i, 2 * i + 2),
					16).byteValue();
		}
		return result;
	}

	public static String toHex(final byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(final StringBuffer sb, byte b) {
		final String HEX = "0123456789ABCDEF";
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	// Linear classifier over a subset of the accelerometer features
	public static boolean actReg(double[] accfeatures) {
		int[] feature_index = { 1, 2, 3, 4, 5, 6, 13, 14, 15, 16, 17, 20, 21,
				22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
				38, 39 };
		double[] empty_vec = new double[feature_index.length];
		double[] coefficient = { -5.3855198967548334, 0.03072712575005773,
				0.03329175220496932, -10.423976325591962, -22.118569311984835,
				0.005469565500689596, 0.0064232441932755525,
				-0.024749281749384785, 0.29828878308481566,
				0.2219348083503102, -0.02450482538976034,
				-0.009016148505743398, -0.02260757544201714,
				0.007703342262424988, -0.7433553007314747, 1.1084958792451365,
				1.227478308076813, 1.967010160599778, -4.480749161371808,
				0.3899605277533139, 0.03515783372373856,
				-0.012950028469073692, -0.012134373552332446,
				1.0576782316982207, -0.012199597506643465, 0.04008258524004788,
				0.17968814544021358, -0.01779391660766351, 0.028114745612221756,
				-0.11385029183736903, 0.00357113679101721,
				-0.027616377056292017 };

		for (int i = 0; i < empty_vec.length; i++) {
			empty_vec[i] = accfeatures[feature_index[i] - 1];
		}

		double result = coefficient[0];

		for (int i = 0; i < empty_vec.length; i++) {
			result += empty_vec[i] * coefficient[i + 1];
		}

		if (result > 0)
			return true;
		else
			return false;

	}

	// Decision tree classifier: stores the class in param[0] and the leaf
	// index in param[1], and returns the class
	public static int actTree(double[] feat, int[] param) {
		int nodeid = 0;
		int node_id = 0;
		if (feat[46] <= 488.775015) {
			if (feat[29] <= 94) {
				if (feat[6] <= 0.053625) {
					if (feat[31] <= 0.231227) {
						if (feat[15] <= 1.003674) {
							if (feat[37] <= 6) {
								if (feat[30] <= 0.080472) {
									nodeid = 5;
									node_id = 0;
								} else if (feat[23] <= 1.185141) {
									nodeid = 4;
									node_id = 1;
								} else {
									nodeid = 5;
									node_id = 2;
								}
							} else {
								nodeid = 5;
								node_id = 3;
							}
						} else if (feat[12] <= 0.057353) {
							nodeid = 4;
							node_id = 4;
						} else {
							nodeid = 1;
							node_id = 5;
						}
					} else if (feat[33] <= 0.513139) {
						if (feat[6] <= 0.03034) {
							if (feat[15] <= 1.000777) {
								nodeid = 5;
								node_id = 6;
							} else {
								nodeid = 4;
								node_id = 7;
							}
						} else if (feat[24] <= 4.517055) {
							if (feat[21] <= 0.920886) {
								nodeid = 2;
								node_id = 8;
							} else {
								nodeid = 1;
								node_id = 9;
							}
						} else {
							nodeid = 5;
							node_id = 10;
						}
					} else if (feat[24] <= 5.836327) {
						if (feat[46] <= 39.877693) {
							if (feat[37] <= 13) {
								if (feat[15] <= 1.031876) {
									if (feat[34] <= 0.459842) {
										if (feat[21] <= 0.312841) {
											if (feat[38] <= 2.994433) {
												nodeid = 5;
												node_id = 11;
											} else if (feat[37] <= 4) {
												nodeid = 4;
												node_id = 12;
											} else {
												nodeid = 5;
												node_id = 13;
											}
										} else {
											nodeid = 4;
											node_id = 14;
										}
									} else if (feat[30] <= 0.268433) {
										nodeid = 5;
										node_id = 15;
									} else if (feat[25] <= 4.033253) {
										nodeid = 4;
										node_id = 16;
									} else {
										nodeid = 5;
										node_id = 17;
									}
								} else if (feat[30] <= 0.24434) {
									nodeid = 3;
									node_id = 18;
								} else {
									nodeid = 4;
									node_id = 19;
								}
							} else {
								nodeid = 5;
								node_id = 20;
							}
						} else if (feat[21] <= 5.716645) {
							if (feat[47] <= 107.799067) {
								nodeid = 4;
								node_id = 21;
							} else if (feat[7] <= 2.386246) {
								if (feat[35] <= 0.171693) {
									if (feat[46] <= 161.990291) {
										nodeid = 5;
										node_id = 22;
									} else {
										nodeid = 4;
										node_id = 23;
									}
								} else {
									nodeid = 2;
									node_id = 24;
								}
							} else {
								nodeid = 5;
								node_id = 25;
							}
						} else {
							nodeid = 1;
							node_id = 26;
						}
					} else if (feat[15] <= 1.034124) {
						if (feat[40] <= 36.735507) {
							if (feat[28] <= 130) {
								if (feat[30] <= 0.07025) {
									nodeid = 5;
									node_id = 27;
								} else if (feat[21] <= 0.6483) {
									if (feat[42] <= 12.430072) {
										if (feat[15] <= 0.983355) {
											nodeid = 5;
											node_id = 28;
										} else if (feat[39] <= 2.587654) {
											if (feat[10] <= 2) {
												nodeid = 5;
												node_id = 29;
											} else {
												nodeid = 4;
												node_id = 30;
											}
										} else if (feat[35] <= 0.18498) {
											if (feat[44] <= 6.283942) {
												nodeid = 3;
												node_id = 31;
											} else {
												nodeid = 5;
												node_id = 32;
											}
										} else {
											nodeid = 3;
											node_id = 33;
										}
									} else if (feat[44] <= 10.813937) {
										nodeid = 4;
										node_id = 34;
									} else if (feat[47] <= 125.782653) {
										if (feat[10] <= 11) {
											nodeid = 5;
											node_id = 35;
										} else if (feat[37] <= 1) {
											if (feat[17] <= 0.001763) {
												nodeid = 4;
												node_id = 36;
											} else {
												nodeid = 5;
												node_id = 37;
											}
										} else {
											nodeid = 4;
											node_id = 38;
										}
									} else {
										nodeid = 5;
										node_id = 39;
									}
								} else {
									nodeid = 4;
									node_id = 40;
								}
							} else {
								nodeid = 4;
								node_id = 41;
							}
						} else {
							nodeid = 5;
							node_id = 42;
						}
					} else if (feat[15] <= 1.040135) {
						nodeid = 3;
						node_id = 43;
					} else if (feat[15] <= 1.0472) {
						if (feat[38] <= 3.880916) {
							nodeid = 1;
							node_id = 44;
						} else {
							nodeid = 3;
							node_id = 45;
						}
					} else {
						nodeid = 1;
						node_id = 46;
					}
				} else if (feat[37] <= 3) {
					if (feat[15] <= 0.9933) {
						if (feat[29] <= 22) {
							nodeid = 5;
							node_id = 47;
						} else if (feat[24] <= 2.222559) {
							nodeid = 1;
							node_id = 48;
						} else if (feat[28] <= 49) {
							if (feat[10] <= 8) {
								nodeid = 5;
								node_id = 49;
							} else if (feat[8] <= 1.32616) {
								nodeid = 1;
								node_id = 50;
							} else if (feat[14] <= 25.105263) {
								nodeid = 5;
								node_id = 51;
							} else {
								nodeid = 1;
								node_id = 52;
							}
						} else if (feat[12] <= 0.076417) {
							nodeid = 4;
							node_id = 53;
						} else if (feat[30] <= 0.12005) {
							nodeid = 5;
							node_id = 54;
						} else if (feat[9] <= 79) {
							if (feat[24] <= 6.405156) {
								if (feat[9] <= 43) {
									nodeid = 4;
									node_id = 55;
								} else if (feat[43] <= 46.255924) {
									nodeid = 4;
									node_id = 56;
								} else {
									nodeid = 5;
									node_id = 57;
								}
							} else {
								nodeid = 5;
								node_id = 58;
							}
						} else {
							nodeid = 5;
							node_id = 59;
						}
					} else if (feat[38] <= 2.421974) {
						nodeid = 1;
						node_id = 60;
					} else if (feat[11] <= 0.403002) {
						if (feat[24] <= 8.645692) {
							if (feat[36] <= 13) {
								if (feat[44] <= 56.6251) {
									nodeid = 4;
									node_id = 61;
								} else if (feat[29] <= 41) {
									nodeid = 1;
									node_id = 62;
								} else {
									nodeid = 5;
									node_id = 63;
								}
							} else if (feat[26] <= 259.73792) {
								nodeid = 4;
								node_id = 64;
							} else if (feat[44] <= 42.209066) {
								nodeid = 4;
								node_id = 65;
							} else {
								nodeid = 2;
								node_id = 66;
							}
						} else if (feat[29] <= 39) {
							nodeid = 5;
							node_id = 67;
						} else {
							nodeid = 4;
							node_id = 68;
						}
					} else {
						nodeid = 1;
						node_id = 69;
					}
				} else if (feat[22] <= -0.260053) {
					if (feat[20] <= 137.300493) {
						if (feat[26] <= 265.809543) {
							if (feat[38] <= 3.337094) {
								if (feat[18] <= 0.035889) {
									if (feat[22] <= -0.409642) {
										nodeid = 2;
										node_id = 70;
									} else if (feat[23] <= 0.52257) {
										nodeid = 2;
										node_id = 71;
									} else if (feat[38] <= 2.4096) {
										nodeid = 1;
										node_id = 72;
									} else {
										nodeid = 2;
										node_id = 73;
									}
								} else if (feat[15] <= 0.983951) {
									nodeid = 2;
									node_id = 74;
								} else {
									nodeid = 1;
									node_id = 75;
								}
							} else if (feat[11] <= 0.123141) {
								nodeid = 2;
								node_id = 76;
							} else if (feat[8] <= 1.646815) {
								nodeid = 2;
								node_id = 77;
							} else {
								nodeid = 5;
								node_id = 78;
							}
						} else if (feat[36] <= 12) {
							nodeid = 1;
							node_id = 79;
						} else {
							nodeid = 2;
							node_id = 80;
						}
					} else {
						nodeid = 5;
						node_id = 81;
					}
				} else if (feat[42] <= 59.394124) {
					if (feat[9] <= 14) {
						if (feat[41] <= 21.382299) {
							nodeid = 1;
							node_id = 82;
						} else {
							nodeid = 5;
							node_id = 83;
						}
					} else if (feat[22] <= 0.581246) {
						nodeid = 2;
						node_id = 84;
					} else if (feat[15] <= 0.998204) {
						nodeid = 1;
						node_id = 85;
					} else {
						nodeid = 2;
						node_id = 86;
					}
				} else if (feat[17] <= 0.234465) {
					if (feat[26] <= 247.029248) {
						if (feat[40] <= 48.071816) {
							if (feat[17] <= 0.08686) {
								nodeid = 1;
								node_id = 87;
							} else {
								nodeid = 3;
								node_id = 88;
							}
						} else if (feat[21] <= 0.48129) {
							nodeid = 5;
							node_id = 89;
						} else {
							nodeid = 2;
							node_id = 90;
						}
					} else if (feat[36] <= 11) {
						if (feat[39] <= 3.667074) {
							if (feat[21] <= 0.733912) {
								if (feat[29] <= 52) {
									nodeid = 1;
									node_id = 91;
								} else if (feat[26] <= 264.263251) {
									nodeid = 1;
									node_id = 92;
								} else if (feat[16] <= 0.233049) {
									nodeid = 5;
									node_id = 93;
								} else {
									nodeid = 1;
									node_id = 94;
								}
							} else {
								nodeid = 1;
								node_id = 95;
							}
						} else if (feat[38] <= 3.137406) {
							if (feat[8] <= 1.446184) {
								if (feat[36] <= 8) {
									nodeid = 1;
									node_id = 96;
								} else if (feat[11] <= 0.29569) {
									nodeid = 5;
									node_id = 97;
								} else {
									nodeid = 1;
									node_id = 98;
								}
							} else {
								nodeid = 1;
								node_id = 99;
							}
						} else if (feat[6] <= 0.151501) {
							nodeid = 5;
							node_id = 100;
						} else {
							nodeid = 1;
							node_id = 101;
						}
					} else if (feat[38] <= 2.226062) {
						if (feat[36] <= 13) {
							nodeid = 1;
							node_id = 102;
						} else {
							nodeid = 3;
							node_id = 103;
						}
					} else if (feat[6] <= 0.094932) {
						if (feat[38] <= 3.459047) {
							if (feat[33] <= 0.573438) {
								nodeid = 1;
								node_id = 104;
							} else {
								nodeid = 4;
								node_id = 105;
							}
						} else {
							nodeid = 5;
							node_id = 106;
						}
					} else if (feat[31] <= 0.213695) {
						nodeid = 2;
						node_id = 107;
					} else {
						nodeid = 1;
						node_id = 108;
					}
				} else if (feat[36] <= 12) {
					if (feat[15] <= 0.967649) {
						nodeid = 5;
						node_id = 109;
					} else {
						nodeid = 1;
						node_id = 110;
					}
				} else {
					nodeid = 3;
					node_id = 111;
				}
			} else if (feat[6] <= 0.09485) {
				if (feat[30] <= 0.07581) {
					if (feat[28] <= 128) {
						if (feat[21] <= 0.900054) {
							nodeid = 5;
							node_id = 112;
						} else {
							nodeid = 5;
							node_id = 113;
						}
					} else {
						nodeid = 4;
						node_id = 114;
					}
				} else if (feat[9] <= 118) {
					if (feat[10] <= 162) {
						if (feat[44] <= 34.746327) {
							if (feat[46] <= 32.655747) {
								if (feat[13] <= 23.8125) {
									nodeid = 4;
									node_id = 115;
								} else {
									nodeid = 5;
									node_id = 116;
								}
							} else if (feat[10] <= 132) {
								nodeid = 4;
								node_id = 117;
							} else if (feat[34] <= 0.150662) {
								nodeid = 4;
								node_id = 118;
							} else {
								nodeid = 5;
								node_id = 119;
							}
						} else if (feat[26] <= 260.627157) {
							nodeid = 4;
							node_id = 120;
						} else {
							nodeid = 2;
							node_id = 121;
						}
					} else if (feat[13] <= 5.895349) {
						nodeid = 4;
						node_id = 122;
					} else {
						nodeid = 5;
						node_id = 123;
					}
				} else {
					nodeid = 4;
					node_id = 124;
				}
			} else if (feat[13] <= 7.130435) {
				nodeid = 2;
				node_id = 125;
			} else {
				nodeid = 1;
				node_id = 126;
			}
		} else if (feat[17] <= 0.441064) {
			if (feat[9] <= 148) {
				if (feat[28] <= 74) {
					if (feat[32] <= 0.553023) {
						if (feat[21] <= 2.588117) {
							if (feat[22] <= -0.592527) {
								nodeid = 2;
								node_id = 127;
							} else if (feat[15] <= 0.957687) {
								if (feat[36] <= 11) {
									nodeid = 1;
									node_id = 128;
								} else {
									nodeid = 3;
									node_id = 129;
								}
							} else if (feat[42] <= 325.297441) {
								nodeid = 1;
								node_id = 130;
							} else if (feat[36] <= 11) {
								nodeid = 1;
								node_id = 131;
							} else {
								nodeid = 3;
								node_id = 132;
							}
						} else if (feat[34] <= 0.275088) {
							nodeid = 3;
							node_id = 133;
						} else {
							nodeid = 2;
							node_id = 134;
						}
					} else {
						nodeid = 5;
						node_id = 135;
					}
				} else if (feat[17] <= 0.028914) {
					nodeid = 5;
					node_id = 136;
				} else {
					nodeid = 5;
					node_id = 137;
				}
			} else if (feat[18] <= 0.020371) {
				nodeid = 4;
				node_id = 138;
			} else {
				nodeid = 1;
				node_id = 139;
			}
		} else if (feat[15] <= 0.526404) {
			nodeid = 5;
			node_id = 140;
		} else if (feat[28] <= 20) {
			nodeid = 2;
			node_id = 141;
		} else if (feat[22] <= -0.755973) {
			nodeid = 1;
			node_id = 142;
		} else {
			nodeid = 3;
			node_id = 143;
		}
		if (nodeid == 1 && feat[14] < 0.01) {
			nodeid = 6;
		}
		param[0] = nodeid;
		param[1] = node_id;
		return nodeid;
	}

	private static Integer getIntegerValue(JSONObject obj, String name) {
		return (Integer) getObject(obj, name, "Integer");
	}

	private static String getStringValue(JSONObject obj, String name) {
		return (String) getObject(obj, name, "String");
	}

	public static Object getObject(JSONObject obj, String name, String type) {
		Object object = null;
		try {
			if (obj.has(name)) {
				if ("Integer".equals(type))
					object = Integer.valueOf(obj.getString(name));
				else if ("String".equals(type))
					object = obj.getString(name);
				else if ("BigDecimal".equals(type))
					object = BigDecimal.valueOf(obj.getDouble(name));
				else if ("Boolean".equals(type))
					object = obj.getBoolean(name);
				else if ("JsonArray".equals(type))
					object = obj.getJSONArray(name);
				else
					object = null;
			} else {
				Log.d("CspAndroid", "JSONUtils: property [" + name
						+ "] not found.");
			}
		} catch (Exception e) {
			Log.d("CspAndroid", "JSONUtils: Failed to convert to [" + type
					+ "]");
		}
		return object;
	}
}
