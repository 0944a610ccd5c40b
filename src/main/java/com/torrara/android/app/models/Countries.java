/*
 * Holds a fixed table of countries as five-string rows and offers two lookups over it.
 * getCountries builds the table on first use and caches it in a static list. getEnglishNames
 * derives from those rows a map from English name to id, and findEnglishName scans the rows to
 * turn any of three name spellings into the English one. Both lookups call getCountries
 * themselves, so no setup call or call order is needed. All callers share the one cached list, so
 * any change a caller makes to it is seen by both lookups afterwards.
 */
package com.torrara.android.app.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so the cached list and map belong to the class itself and are shared by
 * all code that calls it; nothing here needs an instance to be created.
 */
public class Countries {

    /**
     * Cache from English name (row index 3) to id (row index 0), filled by getEnglishNames from
     * the country rows. It stays null until that method first runs, and it is refilled only when
     * found null or empty.
     */
    private static HashMap<String, String> englishNames;
	/**
	 * Cached country rows. Each row has exactly five entries: index 0 is a numeric id stored as a
	 * string, indices 1 and 2 are the country name in two other languages, index 3 is the English
	 * name used as the common result and map key, and index 4 is a two-letter code. Both lookup
	 * methods read rows by these fixed positions, so reordering or dropping a column would break
	 * them.
	 */
	private static ArrayList<String[]> countries;

	/**
	 * Returns the shared row list, building it on the first call. The cached list itself is handed
	 * out, not a copy, so a caller that adds, removes or edits rows changes what every later
	 * caller and both lookup methods see.
	 */
	public static ArrayList<String[]> getCountries() {

		// Rebuilds when the cache was never made or has since been emptied, for example by a
		// caller calling clear() on the returned list. A list that has only lost some rows is not
		// refilled, because only a size of zero triggers the rebuild.
		if (countries == null || countries.isEmpty()) {
			// A new list replaces the old reference instead of refilling it. A list a caller
			// emptied and kept a reference to therefore stays empty and is no longer the cache.
			countries = new ArrayList<String[]>();
            // Ids rise in order but are not contiguous (16, 18 and 22, among others, are absent).
            // A row's position in the list is therefore not its id minus one: id "17" sits at
            // position 15. Find rows by comparing index 0, not by position.
            countries.add(new String[]{"1", "Venemaa", "Россия", "Russia", "RU"});
			countries.add(new String[]{"2", "Ukraina", "Украина", "Ukraine", "UA"});
            countries.add(new String[]{"3", "Austraalia", "Австралия", "Australia", "AU"});
            countries.add(new String[]{"4", "Austria", "Австрия", "Austria", "AT"});
            countries.add(new String[]{"5", "Aserbaidžaan", "Азербайджан", "Azerbaidzhan", "AZ"});
            countries.add(new String[]{"6", "Albaania", "Албания", "Albania", "AL"});
            countries.add(new String[]{"7", "Alžeeria", "Алжир", "Algeria", "DZ"});
            countries.add(new String[]{"8", "Angoola", "Ангола", "Angola", "AO"});
            countries.add(new String[]{"9", "Anguilja", "Ангуилья", "Anguilla", "AI"});
            countries.add(new String[]{"10", "Andorra", "Андорра", "Andorra", "AD"});
            countries.add(new String[]{"11", "Antarktika", "Антарктика", "Antarctic", "AQ"});
            countries.add(new String[]{"12", "Antigua ja Barbuda", "Антигуа и Барбуда", "Antigua and Barbuda", "AG"});
            countries.add(new String[]{"13", "Antilli saared", "Антильские о-ва", "Antilles Islands", "AN"});
            countries.add(new String[]{"14", "Argentina", "Аргентина", "Argentina", "AR"});
            countries.add(new String[]{"15", "Armeenia", "Армения", "Armenia", "AM"});
            countries.add(new String[]{"17", "Afganistan", "Афганистан", "Afghanistan", "AF"});
            countries.add(new String[]{"19", "Bahama saared", "Багамские о-ва", "Bahama Islands", "BS"});
            countries.add(new String[]{"20", "Bangladesh", "Бангладеш", "Bangladesh", "BD"});
            countries.add(new String[]{"21", "Barbados", "Барбадос", "Barbados", "BB"});
            countries.add(new String[]{"23", "Bahrein", "Бахрейн", "Bahrain", "BH"});
            countries.add(new String[]{"24", "Valgevene", "Беларусь", "Belarus", "BY"});
            countries.add(new String[]{"25", "Belize", "Белиз", "Belize", "BZ"});
            countries.add(new String[]{"26", "Belgia", "Бельгия", "Belgium", "BE"});
            countries.add(new String[]{"27", "Benin", "Бенин", "Benin", "BJ"});
            countries.add(new String[]{"28", "Bermuuda", "Бермуды", "Bermuda", "BM"});
            countries.add(new String[]{"29", "Bulgaaria", "Болгария", "Bulgaria", "BG"});
            countries.add(new String[]{"30", "Boliivia", "Боливия", "Bolivia", "BO"});
            countries.add(new String[]{"31", "Bosnia ja Hertsegoviina", "Босния/Герцеговина", "Bosnia/Herzegovina", "BA"});
            countries.add(new String[]{"32", "Botswana", "Ботсвана", "Botswana", "BW"});
            countries.add(new String[]{"33", "Brasiilia", "Бразилия", "Brazil", "BR"});
            countries.add(new String[]{"34", "Briti Okeaania", "Британская Океания", "British Oceania", "IO"});
            countries.add(new String[]{"35", "Briti Virgiini Saared", "Британские Виргинские о-ва", "British Virgin Islands", "VG"});
            countries.add(new String[]{"36", "Brunei", "Бруней", "Brunei", "BN"});
            countries.add(new String[]{"37", "Burkina Faso", "Буркина Фасо", "Burcina Faso", "BF"});
            countries.add(new String[]{"38", "Burundi", "Бурунди", "Burundi", "BI"});
            countries.add(new String[]{"39", "Bhutan", "Бутан", "Bhutan", "BT"});
            countries.add(new String[]{"41", "Vanuatu", "Вануату", "Vanuatu", "VU"});
            countries.add(new String[]{"42", "Suurbritannia", "Великобритания", "United Kingdom", "GB"});
            countries.add(new String[]{"43", "Ungari", "Венгрия", "Hungary", "HU"});
            countries.add(new String[]{"44", "Venezuela", "Венесуэла", "Venezuela", "VE"});
            countries.add(new String[]{"45", "Ida- Timor", "Восточный Тимор", "East- Timor", "TL"});
            countries.add(new String[]{"46", "Vietnam", "Вьетнам", "Vietnam", "VN"});
            countries.add(new String[]{"47", "Gabon", "Габон", "Gabon", "GA"});
            countries.add(new String[]{"48", "Haiiti", "Гаити", "Haiti", "HT"});
            countries.add(new String[]{"49", "Guyana", "Гайана", "Guyana", "GY"});
            countries.add(new String[]{"50", "Gambia", "Гамбия", "Gambia", "GM"});
            countries.add(new String[]{"51", "Ghana", "Гана", "Ghana", "GH"});
            countries.add(new String[]{"52", "Guadelupe", "Гваделупа", "Guadeloupe", "GP"});
            countries.add(new String[]{"53", "Guatemala", "Гватемала", "Guatemala", "GT"});
            countries.add(new String[]{"54", "Guinea", "Гвинея", "Guinea", "GN"});
            countries.add(new String[]{"55", "Guinea Bissau", "Гвинея-Бисау", "Guinea Bissau", "GW"});
            countries.add(new String[]{"56", "Saksamaa", "Германия", "Germany", "DE"});
            countries.add(new String[]{"58", "Gibraltar", "Гибралтар", "Gibraltar", "GI"});
            countries.add(new String[]{"60", "Honduras", "Гондурас", "Honduras", "HN"});
            countries.add(new String[]{"61", "Hongkong", "Гонконг", "Hong Kong", "HK"});
            countries.add(new String[]{"62", "Grenada", "Гренада", "Grenada", "GD"});
            countries.add(new String[]{"63", "Gröönimaa", "Гренландия", "Greenland", "GL"});
            countries.add(new String[]{"64", "Kreeka", "Греция", "Greece", "GR"});
            countries.add(new String[]{"65", "Gruusia", "Грузия", "Georgia", "GE"});
            countries.add(new String[]{"67", "Taani", "Дания", "Denmark", "DK"});
            countries.add(new String[]{"68", "Jersey saared", "Джерси о-в", "Jersey island", "JE"});
            countries.add(new String[]{"69", "Djibouti", "Джибути", "Djibouti", "DJ"});
            countries.add(new String[]{"71", "Dominikaani", "Доминика", "Dominica", "DM"});
            countries.add(new String[]{"72", "Dominikaani Vabariik", "Доминиканская республика", "Dominica Republic", "DO"});
            countries.add(new String[]{"74", "Egiptus", "Египет", "Egypt", "EG"});
            countries.add(new String[]{"75", "Eritrea", "Еритрея", "Eritrea", "ER"});
            countries.add(new String[]{"76", "Sambia", "Замбия", "Zambia", "ZM"});
            countries.add(new String[]{"77", "Lääne- Sahara", "Западная Сахара", "West- Sahara", "EH"});
            countries.add(new String[]{"78", "Zimbabwe", "Зимбабве", "Zimbabwe", "ZW"});
            countries.add(new String[]{"79", "Iisrael", "Израиль", "Israel", "IL"});
            countries.add(new String[]{"80", "India", "Индия", "India", "IN"});
            countries.add(new String[]{"81", "Indoneesia", "Индонезия", "Indonesia", "ID"});
            countries.add(new String[]{"82", "Jordaania", "Иордания", "Jordan", "JO"});
            countries.add(new String[]{"83", "Iraak", "Ирак", "Iraq", "IQ"});
            countries.add(new String[]{"84", "Iraan", "Иран", "Iran", "IR"});
            countries.add(new String[]{"85", "Iirimaa", "Ирландия", "Ireland", "IE"});
            countries.add(new String[]{"86", "Island", "Исландия", "Iceland", "IS"});
            countries.add(new String[]{"87", "Hispaania", "Испания", "Spain", "ES"});
            countries.add(new String[]{"88", "Itaalia", "Италия", "Italy", "IT"});
            countries.add(new String[]{"89", "Jeemen", "Йемен", "Yemen", "YE"});
            countries.add(new String[]{"90", "Cape Verde", "Кабо-Верде", "Cape Verde", "CV"});
            countries.add(new String[]{"91", "Kasahstan", "Казахстан", "Kazakhstan", "KZ"});
            countries.add(new String[]{"92", "Kaimani saared", "Кайманские о-ва", "Cayman Islands", "KY"});
            countries.add(new String[]{"93", "Kambodža", "Камбоджа", "Cambodia", "KH"});
            countries.add(new String[]{"94", "Kamerun", "Камерун", "Cameroon", "CM"});
            countries.add(new String[]{"95", "Kanada", "Канада", "Canada", "CA"});
            countries.add(new String[]{"96", "Katar", "Катар", "Quatar", "QA"});
            countries.add(new String[]{"97", "Keenia", "Кения", "Kenya", "KE"});
            countries.add(new String[]{"98", "Küpros", "Кипр", "Cyprus", "CY"});
            countries.add(new String[]{"99", "Kiribati", "Кирибати", "Kiribati", "KI"});
            countries.add(new String[]{"100", "Hiina", "Китай", "China", "CN"});
            countries.add(new String[]{"103", "Kolumbia", "Колумбия", "Columbia", "CO"});
            countries.add(new String[]{"105", "Kongo (Brazzaville)", "Конго (Brazzaville)", "Congo (Brazzaville)", "CG"});
            countries.add(new String[]{"106", "Kongo (Kinshasa)", "Конго (Kinshasa)", "Congo (Kinshasa)", "CD"});
            countries.add(new String[]{"108", "Costa Rica", "Коста-Рика", "Costa Rica", "CR"});
            // Index 1 keeps the apostrophe while index 3 drops it, so findEnglishName("Cote
            // d'Ivoire") matches on index 1 and returns "Cote dIvoire", which is also the key
            // getEnglishNames stores for id "109".
            countries.add(new String[]{"109", "Cote d'Ivoire", "Кот-д'Ивуар", "Cote dIvoire", "CI"});
            countries.add(new String[]{"110", "Kuuba", "Куба", "Cuba", "CU"});
            countries.add(new String[]{"111", "Kuveit", "Кувейт", "Kuwait", "KW"});
            countries.add(new String[]{"113", "Kõrgõstan", "Киргизия", "Kyrgyzstan", "KG"});
            countries.add(new String[]{"114", "Laos", "Лаос", "Laos", "LA"});
            countries.add(new String[]{"115", "Läti", "Латвия", "Latvia", "LV"});
            countries.add(new String[]{"116", "Lesotho", "Лесото", "Lesotho", "LS"});
            countries.add(new String[]{"117", "Libeeria", "Либерия", "Liberia", "LR"});
            countries.add(new String[]{"118", "Liibanon", "Ливан", "Lebanon", "LB"});
            countries.add(new String[]{"119", "Liibüa", "Ливия", "Libya", "LY"});
            countries.add(new String[]{"120", "Leedu", "Литва", "Lithuania", "LT"});
            countries.add(new String[]{"121", "Liechtenstein", "Лихтенштейн", "Liechtenstein", "LI"});
            countries.add(new String[]{"122", "Luksemburg", "Люксембург", "Luxemburg", "LU"});
            countries.add(new String[]{"123", "Mauritius", "Маврикий", "Mauritius", "MU"});
            countries.add(new String[]{"124", "Mauritaania", "Мавритания", "Mauritania", "MR"});
            countries.add(new String[]{"125", "Madagaskar", "Мадагаскар", "Madagascar", "MG"});
            countries.add(new String[]{"127", "Macau", "Макао", "Macau", "MO"});
            countries.add(new String[]{"128", "Makedoonia", "Македония", "Macedonia", "MK"});
            countries.add(new String[]{"129", "Malawi", "Малави", "Malawi", "MW"});
            countries.add(new String[]{"130", "Malaisia", "Малайзия", "Malaysia", "MY"});
            countries.add(new String[]{"131", "Mali", "Мали", "Mali", "ML"});
            countries.add(new String[]{"132", "Malediivi saared", "Мальдивские о-ва", "Maldive Islands", "MV"});
            countries.add(new String[]{"133", "Malta", "Мальта", "Malta", "MT"});
            countries.add(new String[]{"135", "Mehhiko", "Мексика", "Mexico", "MX"});
            countries.add(new String[]{"136", "Mozambiik", "Мозамбик", "Mozambique", "MZ"});
            countries.add(new String[]{"137", "Moldova", "Молдова", "Moldova", "MD"});
            countries.add(new String[]{"138", "Monaco", "Монако", "Monaco", "MC"});
            countries.add(new String[]{"139", "Mongoolia", "Монголия", "Mongolia", "MN"});
            countries.add(new String[]{"141", "Maroko", "Морокко", "Morocco", "MA"});
            countries.add(new String[]{"142", "Myanmar (Birma)", "Мьянма (Бирма)", "Myanmar (Birma)", "MM"});
            countries.add(new String[]{"143", "Man saared", "Мэн о-в", "Man islands", "IM"});
            countries.add(new String[]{"144", "Namiibia", "Намибия", "Namibia", "NA"});
            countries.add(new String[]{"145", "Nauru", "Науру", "Nauru", "NR"});
            countries.add(new String[]{"146", "Nepaal", "Непал", "Nepal", "NP"});
            countries.add(new String[]{"147", "Niger", "Нигер", "Niger", "NE"});
            countries.add(new String[]{"148", "Nigeeria", "Нигерия", "Nigeria", "NG"});
            // Index 3 here is "Holland", so findEnglishName returns "Holland" for "Madalmaad
            // (Holland)" and "Holland" is the map key for id "149"; the code "NL" is never
            // consulted by either lookup.
            countries.add(new String[]{"149", "Madalmaad (Holland)", "Нидерланды (Голландия)", "Holland", "NL"});
            countries.add(new String[]{"150", "Nicaragua", "Никарагуа", "Nicaragua", "NI"});
            countries.add(new String[]{"151", "Uus-Meremaa", "Новая Зеландия", "New Zealand", "NZ"});
            countries.add(new String[]{"152", "Uus- Kaledoonia saared", "Новая Каледония о-в", "New Caledonia Island", "NC"});
            countries.add(new String[]{"153", "Norra", "Норвегия", "Norway", "NO"});
            countries.add(new String[]{"154", "Norfolki saared", "Норфолк о-в", "Norfolk Island", "NF"});
            countries.add(new String[]{"155", "Niue saared", "Нюэ", "Niue Islands", "NU"});
            countries.add(new String[]{"156", "Araabia Ühendemiraadid", "О.А.Э.", "United Arab Emirates", "AE"});
            countries.add(new String[]{"157", "Omaan", "Оман", "Oman", "OM"});
            countries.add(new String[]{"158", "Pakistan", "Пакистан", "Pakistan", "PK"});
            countries.add(new String[]{"159", "Panama", "Панама", "Panama", "PA"});
            countries.add(new String[]{"160", "Papua New-Guinea", "Папуа Новая Гвинея", "Papua New-Guinea", "PG"});
            countries.add(new String[]{"161", "Paraguay", "Парагвай", "Paraguay", "PY"});
            countries.add(new String[]{"163", "Peruu", "Перу", "Peru", "PE"});
            countries.add(new String[]{"165", "Poola", "Польша", "Poland", "PL"});
            countries.add(new String[]{"166", "Portugal", "Португалия", "Portugal", "PT"});
            countries.add(new String[]{"167", "Puerto Rico", "Пуэрто Рико", "Puerto Rico", "PR"});
            countries.add(new String[]{"168", "Reunion", "Реюньон", "Reunion", "RE"});
            countries.add(new String[]{"170", "Ruanda", "Руанда", "Rwanda", "RW"});
            countries.add(new String[]{"171", "Rumeenia", "Румыния", "Rumania", "RO"});
            countries.add(new String[]{"172", "USA", "США", "USA", "US"});
            countries.add(new String[]{"173", "Salvador", "Сальвадор", "El Salvador", "SV"});
            countries.add(new String[]{"174", "Samoa", "Самоа", "Samoan", "WS"});
            countries.add(new String[]{"175", "San Marino", "Сан-Марино", "San Marino", "SM"});
            countries.add(new String[]{"177", "Saudi Araabia", "Саудовская Аравия", "Saudi Arabia", "SA"});
            countries.add(new String[]{"178", "Svaasimaa", "Свазиленд", "Swaziland", "SZ"});
            countries.add(new String[]{"180", "Saint Lucia", "Святая Люсия", "Saint Lucia", "LC"});
            countries.add(new String[]{"182", "Püha Helena saar", "Святой Елены о-в", "Saint Helena island", "SH"});
            countries.add(new String[]{"183", "Põhja- Korea", "Северная Корея", "North Korea", "KP"});
            countries.add(new String[]{"184", "Seišellid", "Сейшеллы", "Seychelles", "SC"});
            countries.add(new String[]{"187", "Senegal", "Сенегал", "Senegal", "SN"});
            countries.add(new String[]{"188", "Saint Kitts ja Nevis", "Сент Китс и Невис", "Saint Kitts and Nevis", "KN"});
            countries.add(new String[]{"190", "Srbija", "Сербия", "Serbia", "RS"});
            countries.add(new String[]{"191", "Singapur", "Сингапур", "Singapore", "SG"});
            countries.add(new String[]{"192", "Süüria", "Сирия", "Syria", "SY"});
            countries.add(new String[]{"193", "Slovakkia", "Словакия", "Slovakia", "SK"});
            countries.add(new String[]{"194", "Sloveenia", "Словения", "Slovenia", "SI"});
            countries.add(new String[]{"195", "Solomoni saared", "Соломоновы о-ва", "Solomon Islands", "SB"});
            countries.add(new String[]{"196", "Somaalia", "Сомали", "Somalia", "SO"});
            countries.add(new String[]{"198", "Sudaan", "Судан", "Sudan", "SD"});
            countries.add(new String[]{"199", "Surinam", "Суринам", "Surinam", "SR"});
            countries.add(new String[]{"200", "Sierra Leone", "Сьерра-Леоне", "Sierra Leone", "SL"});
            countries.add(new String[]{"201", "Tadžikistan", "Таджикистан", "Tadjikistan", "TJ"});
            countries.add(new String[]{"202", "Taiwan", "Тайвань", "Taiwan", "TW"});
            countries.add(new String[]{"203", "Tai", "Тайланд", "Thailand", "TH"});
            countries.add(new String[]{"204", "Tansaania", "Танзания", "Tanzania", "TZ"});
            countries.add(new String[]{"205", "Togo", "Того", "Togo", "TG"});
            countries.add(new String[]{"206", "Tokelau", "Токелау о-ва", "Tokelau", "TK"});
            countries.add(new String[]{"207", "Tonga", "Тонга", "Tonga", "TO"});
            countries.add(new String[]{"208", "Trinidad ja Tobago", "Тринидад и Тобаго", "Trinidad and Tobago", "TT"});
            countries.add(new String[]{"210", "Tuvalu", "Тувалу", "Tuvalu", "TV"});
            countries.add(new String[]{"211", "Tuneesia", "Тунис", "Tunisia", "TN"});
            countries.add(new String[]{"212", "Türkmenistan", "Туркменистан", "Turkmenistan", "TM"});
            countries.add(new String[]{"214", "Türgi", "Турция", "Turkey", "TR"});
            countries.add(new String[]{"215", "Uganda", "Уганда", "Uganda", "UG"});
            countries.add(new String[]{"216", "Usbekistan", "Узбекистан", "Uzbekistan", "UZ"});
            countries.add(new String[]{"217", "Uruguay", "Уругвай", "Uruguay", "UY"});
            countries.add(new String[]{"218", "Falklandi saared", "Фалькийские о-ва", "Falkland Islands", "FK"});
            countries.add(new String[]{"219", "Fääri saared", "Фарерские о-ва", "Faroe Islands", "FO"});
            countries.add(new String[]{"220", "Fidži", "Фиджи", "Fiji", "FJ"});
            countries.add(new String[]{"221", "Filipiinid", "Филиппины", "Philippines", "PH"});
            countries.add(new String[]{"222", "Soome", "Финляндия", "Finland", "FI"});
            countries.add(new String[]{"223", "Prantsusmaa", "Франция", "France", "FR"});
            countries.add(new String[]{"224", "Prantuse Guinea", "Французская Гвинея", "France Guinea", "GF"});
            countries.add(new String[]{"225", "Prantsuse Polüneesia", "Французская Полинезия", "France Polynesia", "PF"});
            countries.add(new String[]{"228", "Horvaatia", "Хорватия", "Croatia", "HR"});
            countries.add(new String[]{"229", "Kesk- Aafrika", "Центральная Африка", "Central Africa", "CF"});
            countries.add(new String[]{"230", "Tšaad", "Чад", "Chad", "TD"});
            countries.add(new String[]{"231", "Tšehhimaa", "Чехия", "Czechia", "CZ"});
            countries.add(new String[]{"232", "Tšiili", "Чили", "Chile", "CL"});
            countries.add(new String[]{"233", "Šveits", "Швейцария", "Switzerland", "CH"});
            countries.add(new String[]{"234", "Rootsi", "Швеция", "Sweden", "SE"});
            countries.add(new String[]{"235", "Sri Lanka", "Шри-Ланка", "Sri Lanka", "LK"});
            countries.add(new String[]{"236", "Ecuador", "Эквадор", "Ecuador", "EC"});
            countries.add(new String[]{"237", "Ekvatoriaal-Guinea", "Экваториальная Гвинея", "Equatorial Guinea", "GQ"});
            countries.add(new String[]{"239", "Eesti", "Эстония", "Estonia", "EE"});
            countries.add(new String[]{"240", "Etioopia", "Эфиопия", "Ethiopia", "ET"});
            countries.add(new String[]{"241", "LAV", "ЮАР", "Republic of South Africa", "ZA"});
            countries.add(new String[]{"242", "Lõuna- Korea", "Южная Корея", "South Korea", "KR"});
            countries.add(new String[]{"244", "Jamaica", "Ямайка", "Jamaica", "JM"});
            countries.add(new String[]{"246", "Jaapan", "Япония", "Japan", "JP"});
            countries.add(new String[]{"247", "Черногория", "Черногория", "Montenegro", "ME"});
            countries.add(new String[]{"248", "Kosovo", "Косово", "Kosovo", "KS"});
		}

		// Once built, the same list instance is returned on every call, until a caller empties it
		// and the next call swaps in a fresh one.
		return countries;
	}

    /**
     * Returns a map from English name to id, built once from the rows. For example, the row
     * {"239", ..., "Estonia", "EE"} yields the entry "Estonia" -> "239", so
     * getEnglishNames().get("Estonia") gives "239". Like the list, the map itself is returned and
     * shared, so entries a caller adds or removes are seen by later callers.
     */
    public static HashMap<String, String> getEnglishNames() {

        // Same rebuild rule as the list: only a null or empty map is refilled. The map is not
        // refreshed when rows are later added to or removed from the list, so it can differ from
        // the list until the map itself is emptied.
        if (englishNames == null || englishNames.isEmpty()) {
            englishNames = new HashMap<String, String>();

            // Calling getCountries here, rather than reading the countries field, makes sure the
            // rows exist even when this method is the first one used.
            for (String[] country : getCountries()) {
                // The key is the English name and the value is the id, so this map only turns
                // names into ids, not ids into names. If two rows shared an English name, put
                // would keep the id of the later row in list order. The two-letter code at index 4
                // is not stored.
                englishNames.put(country[3],country[0]);
            }
        }
        // Callers should treat a null result from get as "no row with that exact English name";
        // the map holds only index 3 spellings, so other-language names miss here and need
        // findEnglishName first.
        return englishNames;
    }

    /**
     * Converts a name given in any of the three languages into the English name by a linear scan
     * over the rows; it does not use the englishNames map. Matching is exact and case-sensitive:
     * "Saksamaa", "Германия" and "Germany" all give "Germany", while "germany", "Germany " or "DE"
     * give null. Each call walks the list from the start, so cost grows with the number of rows.
     */
    public static String findEnglishName (String name){
        // Rows are checked in list order and the first match wins, so a name present in more than
        // one row resolves to the earliest one.
        for (String[] country : getCountries()) {
            // equals is called on the row's strings, not on name, so a null name matches nothing
            // and the method returns null instead of throwing, as long as no row holds a null
            // entry, which none of the built rows do. A name equal to both index 1 and index 3 of
            // the same row, such as "Austria", matches that row only once.
            if(country[1].equals(name) || country[2].equals(name) || country[3].equals(name) ){
                // Index 3 is returned even when the match was on index 3 itself, so feeding the
                // result back in returns the same string: findEnglishName("Eesti") gives
                // "Estonia", and findEnglishName("Estonia") gives "Estonia" again.
                return country[3];
            }
        }
        // Reached only when no row matched any of the three names. Callers must check for null
        // before using the result, for example as a key into getEnglishNames.
        return null;
    }
}
