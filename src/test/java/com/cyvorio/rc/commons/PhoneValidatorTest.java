package com.cyvorio.rc.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.commons.dialog.PhoneValidator;

import org.junit.Test;

/** Phone numbers and passwords the pupil types, and choice answers put in order. */
public class PhoneValidatorTest {

    @Test
    public void phoneNumbersAndPasswords() {
        assertTrue(PhoneValidator.isValidPhone("13812345678"));
        assertFalse(PhoneValidator.isValidPhone("23812345678"));
        assertFalse(PhoneValidator.isValidPhone("1381234567"));
        assertFalse(PhoneValidator.isValidPhone(null));
        assertTrue(PhoneValidator.isValidPassword("abc123"));
        assertFalse(PhoneValidator.isValidPassword("abc12"));
        assertFalse(PhoneValidator.isValidPassword("abc 123"));
    }

    @Test
    public void choiceAnswersAreSortedAndDeduplicated() {
        assertEquals("ABC", PhoneValidator.normalize("CABA"));
        assertEquals("", PhoneValidator.normalize(null));
        assertTrue(PhoneValidator.matches(new String[]{"a", "b"}, "b"));
        assertFalse(PhoneValidator.matches(new String[]{"a"}, null));
    }
}
