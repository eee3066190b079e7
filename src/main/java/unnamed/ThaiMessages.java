/*
 * Supplies the Thai texts for a MessageProvider: screen labels and prompts, country-specific
 * variants of some of them, and texts for error codes. The constructor fills three static HashMaps
 * that all instances share. getMessage first looks for an entry under the key's name joined to a
 * country code and otherwise falls back to the generic table, while getErrorMessage looks a raw
 * code string up directly. Any call made through an instance therefore sees filled tables, because
 * that instance's constructor has already run. A key or code with no entry comes back as null
 * rather than raising an error.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Final, so the lookup rules in getMessage and getErrorMessage cannot be changed by a subclass.
 * Every instance reads and writes the same three static maps rather than holding its own copy.
 */
public final class ThaiMessages implements MessageProvider {
    /**
     * Generic texts keyed by MessageKey constants. Values are Thai strings, and some contain HTML
     * markup or java.util.Formatter specifiers such as %s or %1$s. This table is used whenever no
     * country override matches.
     */
    private static Map messages = new HashMap();
    /**
     * Country overrides keyed by a plain String of the form constant name, a vertical bar, then a
     * two-letter country code, for example "FUTURE_PAYMENT_LEGAL_DETAILS|US". A MessageKey is
     * never used as a key here.
     */
    private static Map countryMessages = new HashMap();
    /**
     * Texts for error codes, keyed by the code string exactly as given. Upper-case and lower-case
     * codes are kept side by side.
     */
    private static Map errorMessages = new HashMap();

    /**
     * Puts every entry into the three static maps. Building a second instance writes the same keys
     * with equal values again, so the map sizes and contents stay the same. Because the maps are
     * HashMaps, the order of the puts below has no effect on lookups.
     */
    public ThaiMessages() {
        // The source file must be compiled as UTF-8, or the Thai literals here and the accented "4
        // étoiles" further down will be garbled.
        messages.put(MessageKey.AGREE_AND_PAY,
                "ยอมรับและชำระเงิน");
        messages.put(MessageKey.AND_OTHER_FUNDING_SOURCES,
                "และอื่นๆ");
        messages.put(MessageKey.AUTHENTICATING,
                "กำลังตรวจสอบความถูกต้อง");
        messages.put(MessageKey.BACK_BUTTON,
                "ย้อนกลับ");
        messages.put(MessageKey.BACKUP_FUNDING_SOURCE,
                "สำรอง");
        messages.put(MessageKey.CANCEL,
                "ยกเลิก");
        // Card brand names stay in their usual Latin spelling rather than being translated.
        // Editing one here changes only what the Thai locale shows.
        messages.put(MessageKey.CARDTYPE_AMERICANEXPRESS,
                "American Express");
        messages.put(MessageKey.CARDTYPE_CARTAAURA,
                "Carta Aura");
        messages.put(MessageKey.CARDTYPE_CARTEAURORE,
                "Carte Aurore");
        messages.put(MessageKey.CARDTYPE_CARTAPREPAGATAPAYPAL,
                "Carta Prepagata PayPal");
        messages.put(MessageKey.CARDTYPE_CARTEBLEUE,
                "Carte Bancaire");
        messages.put(MessageKey.CARDTYPE_COFINOGA,
                "Cofinoga");
        messages.put(MessageKey.CARDTYPE_DELTA,
                "Delta");
        messages.put(MessageKey.CARDTYPE_DISCOVER,
                "Discover");
        messages.put(MessageKey.CARDTYPE_ELECTRON,
                "Electron");
        messages.put(MessageKey.CARDTYPE_JCB,
                "JCB");
        messages.put(MessageKey.CARDTYPE_MAESTRO,
                "Maestro");
        messages.put(MessageKey.CARDTYPE_MASTERCARD,
                "MasterCard");
        messages.put(MessageKey.CARDTYPE_POSTEPAY,
                "Postepay");
        messages.put(MessageKey.CARDTYPE_4ETOILES,
                "4 étoiles");
        messages.put(MessageKey.CARDTYPE_TARJETAAURORA,
                "Tarjeta Aurora");
        messages.put(MessageKey.CARDTYPE_VISA,
                "Visa");
        messages.put(MessageKey.CHANGE_PAYMENT_METHOD,
                "เปลี่ยนวิธีการชำระเงิน");
        messages.put(MessageKey.CHECKING_ACCOUNT_FOR_INSTITUTION,
                "กระแสรายวัน");
        messages.put(MessageKey.CHECKING_DEVICE,
                "กำลังตรวจสอบอุปกรณ์นี้…");
        messages.put(MessageKey.CLEAR_CREDIT_CARD_INFO,
                "ลบข้อมูลบัตรทั้งหมด");
        messages.put(MessageKey.CONFIRM,
                "ยืนยัน");
        messages.put(MessageKey.CONFIRM_CLEAR_CREDIT_CARD_INFO,
                "คุณแน่ใจหรือไม่ว่าต้องการลบข้อมูลบัตรทั้งหมด");
        messages.put(MessageKey.CONFIRM_CHARGE_CREDIT_CARD,
                "ชาร์จการ์ด");
        messages.put(MessageKey.CONFIRM_LOG_OUT,
                "คุณแน่ใจหรือไม่ว่าต้องการออกจากระบบ PayPal");
        messages.put(MessageKey.CONFIRM_SEND_PAYMENT,
                "ชำระเงิน");
        messages.put(MessageKey.CONSENT_AGREEMENT_AGREE,
                "ยอมรับ");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_ACCOUNT_CREATION_DATE,
                "วันที่สร้างบัญชี");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_ACCOUNT_STATUS,
                "สถานะบัญชี");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_ACCOUNT_TYPE,
                "ประเภทบัญชี");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_ADDRESS,
                "ที่อยู่");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_AGE_RANGE,
                "ช่วงอายุ");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_DATE_OF_BIRTH,
                "วันเดือนปีเกิด");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_EMAIL_ADDRESS,
                "ที่อยู่อีเมล");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_FULL_NAME,
                "ชื่อเต็ม");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_GENDER,
                "เพศ");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_LANGUAGE,
                "ภาษา");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_LOCALE,
                "ประเทศ");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_PHONE,
                "หมายเลขโทรศัพท์");
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTE_TIME_ZONE,
                "เขตเวลา");
        // The single %s is the only slot in this entry. The attribute labels above are plain text
        // without specifiers.
        messages.put(MessageKey.CONSENT_AGREEMENT_ATTRIBUTES,
                "เปิดเผยข้อมูลต่อไปนี้: %s");
        // The %s comes first in the Thai sentence, before the text that introduces the list.
        messages.put(MessageKey.CONSENT_AGREEMENT_INTRO,
                "%s ขอให้คุณ:");
        messages.put(MessageKey.CONSENT_AGREEMENT_FUNDING_OPTIONS,
                "เปิดใช้งานการแสดงแหล่งเงิน เพื่อให้คุณสามารถเลือกได้");
        // Three positional specifiers, so each argument is bound to its number and not to its
        // place in the sentence. The country table replaces this text for AU, CN and US, and in
        // those cases getMessage never returns this generic value.
        messages.put(MessageKey.CONSENT_AGREEMENT_FUTURE_PAYMENTS,
                "<a href='%1$s'>อนุญาตให้เรียกเก็บเงิน</a> สำหรับการซื้อสินค้า %2$s ในอนาคตที่ชำระด้วย PayPal คุณระบุให้ PayPal ชำระเงินทั้งหมดตามที่ %3$s ขอ");
        // A worked case of positional order: the arguments fill %2$s and %3$s first in the
        // sentence, and %1$s appears last. With arguments (A, B, C), the rendered text shows B,
        // then C, then A. Replacing these with plain %s would put the arguments in the wrong
        // places.
        messages.put(MessageKey.CONSENT_AGREEMENT_MERCHANT_PRIVACY_POLICY,
                "ยอมรับ <a href='%2$s'>นโยบายความเป็นส่วนตัว</a> และ <a href='%3$s'>สัญญาสำหรับผู้ใช้บริการ</a> ของ %1$s");
        messages.put(MessageKey.CONSENT_AGREEMENT_TITLE,
                "ความยินยอม");
        messages.put(MessageKey.EMAIL,
                "อีเมล");
        messages.put(MessageKey.ENVIRONMENT_MOCK_DATA,
                "ข้อมูลจำลอง");
        messages.put(MessageKey.ENVIRONMENT_SANDBOX,
                "Sandbox");
        messages.put(MessageKey.EXPIRES_ON_DATE,
                "หมดอายุ");
        messages.put(MessageKey.FORGOT_PASSWORD,
                "ลืมรหัสผ่าน");
        messages.put(MessageKey.FROM_ACCOUNT,
                "จาก");
        // %1$s is the only specifier, so it behaves like a single %s.
        messages.put(MessageKey.FUTURE_PAYMENT_METHOD_QUESTION,
                "คุณต้องการใช้แหล่งเงินใดชำระเงินให้แก่ %1$s ในอนาคต");
        // The value is HTML markup with entities such as &gt;, so it needs a view that renders
        // HTML; the single %s is a link target.
        messages.put(MessageKey.FUTURE_PAYMENT_LEGAL_DETAILS,
                "<h1><strong>ข้อตกลงการชำระเงินในอนาคต</strong></h1><p>ระบบจะใช้แหล่งเงินที่เป็นค่าดีฟอลต์ของคุณเพื่อชำระเงินด้วย PayPal จากผู้ค้ารายนี้ในอนาคต</p><p>ถ้าต้องการยกเลิกข้อตกลงนี้ ให้เข้าสู่บัญชี PayPal ของคุณ จากนั้นไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p><p>หัวข้อ ‘การชำระเงินเป็นงวด’ ใน<a href='%s'>สัญญาสำหรับผู้ใช้บริการของ PayPal</a> มีผลกับข้อตกลงนี้</p><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าบัญชี PayPal ของคุณสามารถชำระเงินได้ในอนาคต</p>");
        messages.put(MessageKey.INTERNAL_ERROR,
                "ข้อผิดพลาดภายใน");
        // Stored in the generic table and not as a JP override, so getMessage returns it for every
        // country value. Its two positional slots both sit inside href attributes.
        messages.put(MessageKey.JAPANESE_COMPLIANCE_AGREEMENT,
                "<p>โดยการคลิกที่ปุ่มด้านล่างนี้ ข้าพเจ้าตกลงยอมรับข้อกำหนดของ <a href='%1$s'>สัญญาสำหรับผู้ใช้บริการของ PayPal</a> และขอยืนยันว่าข้าพเจ้าปฏิบัติตามกฎหมายและข้อบังคับของญี่ปุ่น ซึ่งรวมถึงมาตรการห้ามไม่ให้มีการชำระเงินไปยังเกาหลีเหนือและอิหร่าน ซึ่งเป็นไปตาม <a href='%2$s'>กฎหมายว่าด้วยการแลกเปลี่ยนเงินตราต่างประเทศและการค้าต่างประเทศ</a> เพื่อทำรายการดังกล่าวให้เสร็จสมบูรณ์</p>");
        messages.put(MessageKey.LOG_IN,
                "เข้าสู่ระบบ");
        messages.put(MessageKey.LOG_IN_TO_PAYPAL,
                "เข้าสู่ระบบด้วย PayPal");
        messages.put(MessageKey.LOG_OUT_BUTTON,
                "ออกจากระบบ");
        // LOG_OUT and LOG_OUT_BUTTON currently hold the same Thai text. They are separate keys, so
        // either can be changed without touching the other.
        messages.put(MessageKey.LOG_OUT,
                "ออกจากระบบ");
        messages.put(MessageKey.OK,
                "ตกลง");
        messages.put(MessageKey.PASSWORD,
                "รหัสผ่าน");
        messages.put(MessageKey.PAY_AFTER_DELIVERY,
                "ชำระเงินหลังจากได้รับสินค้า");
        messages.put(MessageKey.PAY_WITH,
                "ชำระเงินด้วย");
        messages.put(MessageKey.PAY_WITH_CARD,
                "ชำระเงินด้วยบัตร");
        messages.put(MessageKey.PAYPAL_BALANCE,
                "ยอดคงเหลือในบัญชี PayPal");
        messages.put(MessageKey.PAYPAL_CREDIT,
                "PayPal Credit");
        messages.put(MessageKey.PHONE,
                "โทรศัพท์");
        messages.put(MessageKey.PIN,
                "PIN");
        messages.put(MessageKey.PREFERRED_PAYMENT_METHOD,
                "วิธีการชำระเงินหลัก");
        // The one %s sits inside a single-quoted href, in the middle of the sentence.
        messages.put(MessageKey.PRIVACY,
                "PayPal ปกป้อง<a href='%s'>ความเป็นส่วนตัว</a>และข้อมูลทางการเงินของคุณ");
        messages.put(MessageKey.PROCESSING,
                "กำลังดำเนินการ");
        messages.put(MessageKey.REMEMBER_CARD,
                "จำบัตร");
        messages.put(MessageKey.SAVINGS_ACCOUNT_FOR_INSTITUTION,
                "ออมทรัพย์");
        messages.put(MessageKey.SERVER_PROBLEM,
                "เกิดปัญหาในการติดต่อกับเซิร์ฟเวอร์ของ PayPal โปรดลองอีกครั้ง");
        messages.put(MessageKey.SESSION_EXPIRED_MESSAGE,
                "โปรดเข้าสู่ระบบ PayPal อีกครั้ง");
        messages.put(MessageKey.SESSION_EXPIRED_TITLE,
                "เซสชันหมดเวลา");
        messages.put(MessageKey.SHIPPING_ADDRESS,
                "ที่อยู่สำหรับจัดส่ง");
        messages.put(MessageKey.STAY_LOGGED_IN,
                "อยู่ในระบบต่อไป");
        // The %s sits inside the parentheses of the Thai sentence.
        messages.put(MessageKey.SYSTEM_ERROR_WITH_CODE,
                "ระบบเกิดข้อผิดพลาด (%s) โปรดลองอีกครั้งในภายหลัง");
        messages.put(MessageKey.TRY_AGAIN,
                "โปรดลองอีกครั้ง");
        messages.put(MessageKey.TWO_FA_REQUIRED_ERROR,
                "ไม่สามารถเข้าสู่ระบบได้เนื่องจากบัญชีของคุณเปิดใช้งานการรับรองความถูกต้องด้วยสองปัจจัยอยู่");
        messages.put(MessageKey.UNAUTHORIZED_DEVICE_MESSAGE,
                "ไม่อนุญาตให้ชำระเงินจากอุปกรณ์นี้");
        messages.put(MessageKey.UNAUTHORIZED_DEVICE_TITLE,
                "อุปกรณ์ไม่ได้รับอนุญาต");
        // The literal clientId in parentheses is left untranslated on purpose within the Thai
        // text.
        messages.put(MessageKey.UNAUTHORIZED_MERCHANT_MESSAGE,
                "ไม่อนุญาตให้ชำระเงินให้ผู้ค้ารายนี้ (clientId ไม่ถูกต้อง)");
        messages.put(MessageKey.UNAUTHORIZED_MERCHANT_TITLE,
                "ผู้ค้าไม่ถูกต้อง");
        messages.put(MessageKey.UNEXPECTED_PAYMENT_FLOW,
                "เกิดปัญหาขณะดำเนินการชำระเงินให้คุณ โปรดลองอีกครั้ง");
        messages.put(MessageKey.UNKNOWN_FUNDING_SOURCE,
                "ไม่ทราบแหล่งที่มา");
        messages.put(MessageKey.WE_ARE_SORRY,
                "ขออภัยค่ะ");
        messages.put(MessageKey.YOUR_ORDER,
                "คำสั่งซื้อของคุณ");
        messages.put(MessageKey.CLEAR_CC_ALERT_TITLE,
                "ลบบัตรทั้งหมดหรือไม่");
        messages.put(MessageKey.CONSENT_FAILED_ALERT_TITLE,
                "ขอความยินยอมไม่สำเร็จ");
        messages.put(MessageKey.CONNECTION_FAILED_TITLE,
                "เชื่อมต่อไม่สำเร็จ");
        messages.put(MessageKey.LOGIN_FAILED_ALERT_TITLE,
                "เข้าสู่ระบบไม่สำเร็จ");
        messages.put(MessageKey.LOGIN_WITH_EMAIL,
                "เข้าสู่ระบบด้วยรหัสผ่าน");
        messages.put(MessageKey.LOGIN_WITH_PHONE,
                "เข้าสู่ระบบด้วย PIN");
        messages.put(MessageKey.ONE_MOMENT,
                "โปรดรอสักครู่…");
        messages.put(MessageKey.PAY_FAILED_ALERT_TITLE,
                "ชำระเงินไม่สำเร็จ");
        messages.put(MessageKey.SCAN_CARD_ICON_DESCRIPTION,
                "สแกน");
        messages.put(MessageKey.VIA_LABEL,
                "ผ่าน");
        // This text is the same generic system-error sentence that several codes in errorMessages
        // use. Each one is a separate literal, so changing the wording means editing every copy.
        messages.put(MessageKey.PP_SERVICE_ERROR_JSON_PARSE_ERROR,
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");

        // An override applies only when its exact key exists. For
        // getMessage(CONSENT_AGREEMENT_FUTURE_PAYMENTS, "AU"), the key becomes
        // "CONSENT_AGREEMENT_FUTURE_PAYMENTS|AU" and this text is returned. The country value "TH"
        // has no override and gets the generic entry. The AU and CN variants keep %1$s to %3$s,
        // wrap them in paragraphs, and add a second paragraph with a fixed href.
        countryMessages.put("CONSENT_AGREEMENT_FUTURE_PAYMENTS|AU",
                "<p><a href='%1$s'>อนุญาตให้เรียกเก็บเงิน</a> สำหรับการซื้อสินค้า %2$s ในอนาคตที่ชำระด้วย PayPal คุณระบุให้ PayPal ชำระเงินทั้งหมดตามที่ %3$s ขอ</p><p>โปรดดูข้อมูลเพิ่มเติมใน <a href='https://www.paypal.com/webapps/mpp/ua/recurringpymts-full'>การชำระเงินเป็นงวดและข้อตกลงการเรียกเก็บเงินของ PayPal</a></p>");
        countryMessages.put("CONSENT_AGREEMENT_FUTURE_PAYMENTS|CN",
                "<p><a href='%1$s'>อนุญาตให้เรียกเก็บเงิน</a> สำหรับการซื้อสินค้า %2$s ในอนาคตที่ชำระด้วย PayPal คุณระบุให้ PayPal ชำระเงินทั้งหมดตามที่ %3$s ขอ</p><p>โปรดดูข้อมูลเพิ่มเติมใน <a href='https://cms.paypal.com/c2/cgi-bin/?cmd=_render-content&content_ID=ua/UserAgreement_full'>การชำระเงินเป็นงวดและข้อตกลงการเรียกเก็บเงินของ PayPal</a></p>");
        // The US variant uses only %1$s. If it is formatted with java.util.Formatter, the extra
        // arguments meant for the generic three-slot text are ignored, so the same call still
        // works.
        countryMessages.put("CONSENT_AGREEMENT_FUTURE_PAYMENTS|US",
                "การชำระเงินในอนาคตที่อนุมัติไว้ล่วงหน้าซึ่งหักจาก<a href='%1$s'>บัญชี PayPal</a> ของคุณ");
        // The generic FUTURE_PAYMENT_LEGAL_DETAILS has one %s, but the AU, BR, MX, CN and US
        // variants have none. Under java.util.Formatter, a supplied argument is then simply left
        // unused.
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|AU",
                "<h1><strong>ข้อตกลงการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้วิธีชำระเงินที่เป็นค่าดีฟอลต์ของคุณ (ยอดคงเหลือในบัญชี PayPal ของคุณ, บัญชีธนาคารที่เชื่อมโยงไว้, บัตรเดบิตหรือบัตรเครดิต เรียงตามลำดับ) เพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal ทั้งนี้โปรดทราบว่า ถ้าวิธีชำระเงินที่เป็นค่าดีฟอลต์มีเงินไม่พอสำหรับชำระค่าสินค้าทั้งหมด ธนาคารหรือผู้ออกบัตรอาจเรียกเก็บค่าธรรมเนียมจากคุณ</p><p>ถ้าการยกเลิกข้อตกลงนี้ ให้เข้าสู่บัญชี PayPal ของคุณ แล้วไปที่ <strong>‘ข้อมูลบัญชี’</strong> แล้วคลิก <strong>‘การตั้งค่าของฉัน’</strong> แล้วคลิก <strong>‘เปลี่ยน’</strong> ข้าง ‘เข้าสู่ระบบด้วย PayPal’</p>");
        // BR and MX hold identical text. Each is its own entry, so editing one does not change the
        // other.
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|BR",
                "<h1><strong>ข้อตกลงการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้ยอดคงเหลือในบัญชี PayPal ของคุณ หรือบัตรเครดิตหรือบัตรเดบิตหลัก เพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal</p><p>ถ้าคุณต้องการยกเลิกข้อตกลงนี้ ให้เข้าสู่บัญชี PayPal ของคุณ แล้วไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p>");
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|CN",
                "<h1><strong>ข้อตกลงการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้วิธีชำระเงินที่เป็นค่าดีฟอลต์ของคุณเพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal</p><p>ถ้าคุณต้องการยกเลิกข้อตกลงนี้ ให้เข้าสู่บัญชี PayPal ของคุณ จากนั้นไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่า’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p>");
        // HK, JP and SG hold identical text with one %s inside an href, matching the single slot
        // of the generic entry.
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|HK",
                "<h1><strong>การอนุญาตการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้วิธีชำระเงินที่เป็นค่าดีฟอลต์ของคุณเพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal</p><p>ถ้าคุณต้องการยกเลิกการอนุญาตนี้ ให้เข้าสู่บัญชี PayPal ของคุณ จากนั้นไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าบัญชีของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p><p>โปรดดูข้อมูลเพิ่มเติมในหัวข้อ ‘การชำระเงินแบบอนุมัติล่วงหน้า’ ใน <a href='%s'>สัญญาสำหรับผู้ใช้บริการของ PayPal</a></p>");
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|JP",
                "<h1><strong>การอนุญาตการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้วิธีชำระเงินที่เป็นค่าดีฟอลต์ของคุณเพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal</p><p>ถ้าคุณต้องการยกเลิกการอนุญาตนี้ ให้เข้าสู่บัญชี PayPal ของคุณ จากนั้นไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าบัญชีของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p><p>โปรดดูข้อมูลเพิ่มเติมในหัวข้อ ‘การชำระเงินแบบอนุมัติล่วงหน้า’ ใน <a href='%s'>สัญญาสำหรับผู้ใช้บริการของ PayPal</a></p>");
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|MX",
                "<h1><strong>ข้อตกลงการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้ยอดคงเหลือในบัญชี PayPal ของคุณ หรือบัตรเครดิตหรือบัตรเดบิตหลัก เพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal</p><p>ถ้าคุณต้องการยกเลิกข้อตกลงนี้ ให้เข้าสู่บัญชี PayPal ของคุณ แล้วไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p>");
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|SG",
                "<h1><strong>การอนุญาตการชำระเงินในอนาคต</strong></h1><p>แอปนี้อาจจำลองการทำรายการยอดเล็กๆ เพื่อเป็นการทดสอบโดยไม่มีการโอนเงินจริง เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต</p><p>ระบบจะใช้วิธีชำระเงินที่เป็นค่าดีฟอลต์ของคุณเพื่อชำระค่าสินค้าที่ซื้อด้วย PayPal</p><p>ถ้าคุณต้องการยกเลิกการอนุญาตนี้ ให้เข้าสู่บัญชี PayPal ของคุณ จากนั้นไปที่ <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าบัญชีของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p><p>โปรดดูข้อมูลเพิ่มเติมในหัวข้อ ‘การชำระเงินแบบอนุมัติล่วงหน้า’ ใน <a href='%s'>สัญญาสำหรับผู้ใช้บริการของ PayPal</a></p>");
        // The US variant names the steps as plain text and contains no specifier.
        countryMessages.put("FUTURE_PAYMENT_LEGAL_DETAILS|US",
                "<h1><strong>ข้อตกลงการชำระเงินในอนาคต</strong></h1><p>PayPal จะใช้ยอดคงเหลือในบัญชี PayPal เพื่อชำระค่าสินค้าก่อน ถ้าไม่พอที่จะชำระยอดรวม จึงจะใช้บัญชีธนาคาร, PayPal Credit, บัตรเดบิต, บัตรเครดิต และ/หรือ eCheque ตามลำดับ</p><p>ถ้าต้องการยกเลิกข้อตกลงนี้ ให้ไปที่ www.paypal.com <strong>‘ข้อมูลบัญชี’</strong> &gt; <strong>‘การตั้งค่าของฉัน’</strong> &gt; <strong>‘เข้าสู่ระบบด้วย PayPal’</strong> แล้วลบผู้ค้ารายนี้ออกจากรายการ</p><p>ทั้งนี้อาจมีการขออนุญาตเรียกเก็บเงินยอดเล็กๆ เพื่อให้มั่นใจว่าจะสามารถเรียกเก็บเงินจากบัญชี PayPal ของคุณได้ในอนาคต โดยการขออนุญาตนี้จะถูกยกเลิกและคุณจะไม่ถูกเรียกเก็บเงินใดๆ</p>");

        // Keys are raw code strings, not MessageKey constants, and lookup is an exact,
        // case-sensitive match. A code received in a different letter case gets null back.
        errorMessages.put("AMOUNT_MISMATCH",
                "ยอดรวมของสินค้าในตะกร้าไม่ตรงยอดเงินที่จำหน่าย");
        errorMessages.put("AUTHORIZATION_ALREADY_COMPLETED",
                "การอนุญาตนี้ดำเนินการเสร็จเรียบร้อยไปแล้ว");
        errorMessages.put("AUTHORIZATION_CANNOT_BE_VOIDED",
                "การอนุญาตอยู่ในสถานะที่ไม่สามารถยกเลิกได้");
        errorMessages.put("AUTHORIZATION_EXPIRED",
                "การอนุญาตหมดอายุแล้ว");
        errorMessages.put("AUTHORIZATION_ID_DOES_NOT_EXIST",
                "ไม่พบ ID การอนุญาตที่ขอ");
        errorMessages.put("AUTHORIZATION_VOIDED",
                "การอนุญาตถูกยกเลิกแล้ว");
        errorMessages.put("CANNOT_REAUTH_CHILD_AUTHORIZATION",
                "สามารถอนุญาตใหม่ได้เฉพาะการอนุญาตเดิมเท่านั้น ไม่ใช่กับรายการที่เคยอนุญาตใหม่ไปแล้ว");
        errorMessages.put("CANNOT_REAUTH_INSIDE_HONOR_PERIOD",
                "ไม่สามารถอนุญาตใหม่ภายในช่วง Honor Period ได้");
        errorMessages.put("CAPTURE_AMOUNT_LIMIT_EXCEEDED",
                "จำนวนเงินเกินวงเงินที่อนุญาต");
        errorMessages.put("CARD_TOKEN_PAYER_MISMATCH",
                "ไม่สามารถเข้าถึงข้อมูลบัตรที่บันทึกไว้ได้");
        errorMessages.put("CREDIT_CARD_CVV_CHECK_FAILED",
                "ข้อมูลบัตรไม่ถูกต้อง โปรดแก้ไขและส่งข้อมูลอีกครั้ง");
        errorMessages.put("CREDIT_CARD_REFUSED", "บัตรถูกปฏิเสธ");
        errorMessages.put("CURRENCY_MISMATCH",
                "สกุลเงินในการตัดยอด (Capture) ต้องเหมือนกับสกุลเงินในการอนุญาต");
        errorMessages.put("CURRENCY_NOT_ALLOWED",
                "PayPal ไม่รองรับสกุลเงินนี้ในขณะนี้");
        // DATA_RETRIEVAL, DUPLICATE_REQUEST_ID, INTERNAL_SERVICE_ERROR, INVALID_RESOURCE_ID,
        // REQUIRED_SCOPE_MISSING, INVALID_EXPERIENCE_PROFILE_ID, server_error and
        // temporarily_unavailable all map to the same sentence. Each is a separate literal.
        errorMessages.put("DATA_RETRIEVAL",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("DUPLICATE_REQUEST_ID",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("EXPIRED_CREDIT_CARD",
                "บัตรหมดอายุแล้ว");
        // The embedded \n splits this message over two lines, so the view that shows it must
        // honour line breaks.
        errorMessages.put("EXPIRED_CREDIT_CARD_TOKEN",
                "ไม่มีข้อมูลบัตรใบนี้ในระบบแล้ว\nโปรดส่งข้อมูลอีกครั้ง");
        errorMessages.put("FULL_REFUND_NOT_ALLOWED_AFTER_PARTIAL_REFUND",
                "การทำรายการนี้ได้รับการคืนเงินบางส่วนไปแล้ว");
        errorMessages.put("INSUFFICIENT_FUNDS",
                "ผู้ซื้อไม่สามารถชำระเงินได้ - เงินไม่พอ");
        errorMessages.put("INTERNAL_SERVICE_ERROR",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("INVALID_ACCOUNT_NUMBER",
                "ไม่พบเลขที่บัญชีที่ระบุ");
        errorMessages.put("INVALID_ARGUMENT",
                "การทำรายการถูกปฏิเสธเนื่องจากอาร์กิวเมนต์ไม่ถูกต้อง");
        errorMessages.put("INVALID_FACILITATOR_CONFIGURATION",
                "ไม่สามารถทำรายการนี้ได้เนื่องจาก Facilitator Configuration ไม่ถูกต้อง");
        // A variant of the generic error sentence with a parenthetical naming the failed value.
        // Unlike its neighbours, it does not share its text with other codes.
        errorMessages.put("INVALID_PAYER_ID",
                "ระบบเกิดข้อผิดพลาด (ID ผู้ชำระไม่ถูกต้อง) โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("INVALID_RESOURCE_ID",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("PAYEE_ACCOUNT_LOCKED_OR_CLOSED",
                "ผู้ค้ารายนี้ไม่สามารถรับการชำระเงินได้ในขณะนี้");
        errorMessages.put("PAYEE_ACCOUNT_NO_CONFIRMED_EMAIL",
                "บัญชีผู้รับเงินไม่มีอีเมลที่ยืนยันแล้ว");
        // Same text as PAYEE_ACCOUNT_LOCKED_OR_CLOSED, so the user sees no difference between the
        // two codes.
        errorMessages.put("PAYEE_ACCOUNT_RESTRICTED",
                "ผู้ค้ารายนี้ไม่สามารถรับการชำระเงินได้ในขณะนี้");
        errorMessages.put("PAYER_EMPTY_BILLING_ADDRESS",
                "ต้องระบุที่อยู่สำหรับส่งใบเรียกเก็บในการทำรายการผ่านบัตรเครดิตนอก PayPal");
        errorMessages.put("PAYER_ID_MISSING_FOR_CARD_TOKEN",
                "ไม่สามารถเข้าถึงข้อมูลบัตรที่บันทึกไว้ได้");
        errorMessages.put("PAYMENT_APPROVAL_EXPIRED",
                "การอนุมัติให้ชำระเงินหมดอายุแล้ว");
        errorMessages.put("PAYMENT_EXPIRED",
                "การชำระเงินหมดอายุแล้ว");
        errorMessages.put("PAYMENT_NOT_APPROVED_FOR_EXECUTION",
                "ผู้ชำระไม่ได้อนุมัติให้ชำระเงิน");
        errorMessages.put("PAYMENT_STATE_INVALID",
                "คำขอนี้ไม่ถูกต้องเนื่องจากสถานะปัจจุบันของการชำระเงิน");
        errorMessages.put("PERMISSION_DENIED",
                "ไม่ได้รับอนุญาตให้ดำเนินการตามที่ขอ");
        errorMessages.put("REFUND_EXCEEDED_TRANSACTION_AMOUNT",
                "จำนวนเงินที่ขอคืนเกินจำนวนเงินของการทำรายการเดิม");
        errorMessages.put("REFUND_TIME_LIMIT_EXCEEDED",
                "การทำรายการนี้นานเกินที่จะคืนเงิน");
        errorMessages.put("REQUIRED_SCOPE_MISSING",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("TOO_MANY_REAUTHORIZATIONS",
                "ไม่สามารถอนุญาตใหม่สำหรับการอนุญาตนี้ได้อีกแล้ว");
        errorMessages.put("TRANSACTION_ALREADY_REFUNDED",
                "การทำรายการนี้ได้รับการคืนเงินไปแล้ว");
        errorMessages.put("TRANSACTION_LIMIT_EXCEEDED",
                "จำนวนเงินเกินวงเงินที่อนุญาต");
        errorMessages.put("TRANSACTION_REFUSED",
                "การทำรายการถูกปฏิเสธ");
        errorMessages.put("TRANSACTION_REFUSED_PAYEE_PREFERENCE",
                "ผู้ค้าตั้งค่าในบัญชีให้ปฏิเสธการทำรายการบางประเภทโดยอัตโนมัติ");
        errorMessages.put("VALIDATION_ERROR",
                "ข้อมูลการชำระเงินไม่ถูกต้อง โปรดแก้ไขและส่งข้อมูลอีกครั้ง");
        errorMessages.put("ORDER_ALREADY_COMPLETED",
                "การสั่งซื้อสินค้าถูกยกเลิก หมดอายุ หรือเสร็จสมบูรณ์แล้ว");
        errorMessages.put("MAXIMUM_ALLOWED_AUTHORIZATION_REACHED_FOR_ORDER",
                "จำนวนครั้งของการอนุญาตสั่งซื้อสินค้าที่ได้รับอนุญาตถึงขีดจำกัดสูงสุดแล้ว");
        errorMessages.put("ORDER_VOIDED",
                "การสั่งซื้อสินค้าถูกยกเลิกแล้ว");
        errorMessages.put("ORDER_CANNOT_BE_VOIDED",
                "การสั่งซื้อสินค้าอยู่ในสถานะที่ป้องกันไม่ให้มีการยกเลิก");
        errorMessages.put("INVALID_EXPERIENCE_PROFILE_ID",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("UNAUTHORIZED_PAYMENT",
                "ผู้ค้าไม่รับการชำระเงินประเภทนี้");
        errorMessages.put("DCC_UNSUPPORTED_CURRENCY_CC_TYPE",
                "ไม่สามารถใช้สกุลเงินนี้กับบัตรประเภทนี้ได้");
        errorMessages.put("DCC_CC_TYPE_NOT_SUPPORTED", "ไม่รองรับบัตรประเภทนี้");
        errorMessages.put("ADDRESS_ADDITION_ERROR", "เกิดข้อผิดพลาดขณะเพิ่มที่อยู่สำหรับจัดส่งในบัญชี PayPal");
        errorMessages.put("INVALID_SHIPPING_ADDRESS",
                "ที่อยู่สำหรับจัดส่งที่ให้ไว้ไม่ถูกต้อง");
        errorMessages.put("DUPLICATE_TRANSACTION", "ทำรายการซ้ำ");
        errorMessages.put("INSTRUMENT_DECLINED",
                "คุณเลือกวิธีการชำระเงินที่ระบบไม่รับ โปรดเลือกชำระเงินด้วยวิธีอื่น");
        errorMessages.put("AUTH_RC_RISK_FAILURE",
                "ถูกปฏิเสธเนื่องจากมีความเสี่ยง");
        // AUTH_RC_OFAC_BLOCKED_IP and AUTH_RC_IP_COMPLIANCE_FAILURE share one text.
        errorMessages.put("AUTH_RC_OFAC_BLOCKED_IP",
                "ไคลเอนต์ไม่ได้รับอนุญาต");
        errorMessages.put("AUTH_RC_IP_COMPLIANCE_FAILURE",
                "ไคลเอนต์ไม่ได้รับอนุญาต");
        // These lower-case codes match only when the caller passes them in lower case. For
        // example, "INVALID_USER" gets null.
        errorMessages.put("invalid_user",
                "ชื่อผู้ใช้/รหัสผ่านไม่ถูกต้อง โปรดลองอีกครั้ง");
        errorMessages.put("invalid_request", "เกิดข้อผิดพลาด");
        errorMessages.put("unauthorized_client",
                "คำขอไม่ได้รับอนุญาต");
        errorMessages.put("access_denied",
                "คำขอไม่ได้รับอนุญาต");
        errorMessages.put("unsupported_response_type",
                "เกิดข้อผิดพลาด");
        errorMessages.put("invalid_scope",
                "คำขอไม่ได้รับอนุญาต");
        errorMessages.put("server_error",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
        errorMessages.put("temporarily_unavailable",
                "ระบบเกิดข้อผิดพลาด โปรดลองอีกครั้งในภายหลัง");
    }

    /**
     * Returns the fixed tag "th". It does not read the maps and does not depend on any country.
     */
    @Override
    public final String getLocale() {
        return "th";
    }

    /**
     * Builds the override key from the key's name and the country, returns the override if one
     * exists, and otherwise returns the generic entry. For example, (FUTURE_PAYMENT_LEGAL_DETAILS,
     * "JP") returns the JP text, while (FUTURE_PAYMENT_LEGAL_DETAILS, "TH") returns the generic
     * one with its single %s. There is no fallback beyond these two maps.
     */
    @Override
    public final String getMessage(Enum key, String country) {
        // The key must be a MessageKey, and any other enum type throws ClassCastException here. A
        // null key passes the cast but throws NullPointerException on the next line.
        MessageKey messageKey = (MessageKey) key;
        // The override keys are written as constant names, so they match only while MessageKey's
        // toString returns the constant name, as an enum's default toString does. A null country
        // concatenates to "NAME|null", which matches nothing, so the generic text is used. Country
        // codes are case-sensitive, and "au" does not match the AU entries.
        String countryKey = messageKey.toString() + "|" + country;

        // The override check comes first so that a country variant wins over the generic text for
        // the same key.
        if (countryMessages.containsKey(countryKey)) {
            return (String) countryMessages.get(countryKey);
        }

        // Returns null when the key has no generic entry. Callers get null, not an exception, for
        // any untranslated key.
        return (String) messages.get(messageKey);
    }

    /**
     * A single direct lookup with no country handling and no default text. An unknown or null code
     * returns null, because no entry is stored under a null key.
     */
    @Override
    public final String getErrorMessage(String code) {
        return (String) errorMessages.get(code);
    }

}
