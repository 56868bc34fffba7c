/*
 * Checks that NativeStatus maps each import-file result constant to 0 or a fixed status in the
 * -5401 to -5407 band. Any other code maps to -1.
 */
package com.newland.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NativeStatusTest {

    @Test
    public void importCodesMapToStatusBand() {
        assertEquals(0, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_SUCCEED));
        assertEquals(-5401, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_PATH_IS_NULL));
        assertEquals(-5403, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_OPEN_FAIL));
        assertEquals(-5404, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_LENGTH_NOT_ENOUGH));
        assertEquals(-5405, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_NO_SUPPORT));
        assertEquals(-5406, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_CRC_CHECK_FAIL));
        assertEquals(-5407, NativeStatus.convertImportFileErrorToNlsBleStatus(NativeStatus.IMPORT_FILE_NO_FOUND_UPDATE_INFO));
    }

    @Test
    public void otherCodesMapToGeneralFailure() {
        // Positive codes, small negative codes and large negative codes that are not import
        // results all fall to -1.
        assertEquals(-1, NativeStatus.convertImportFileErrorToNlsBleStatus(-7));
        assertEquals(-1, NativeStatus.convertImportFileErrorToNlsBleStatus(1));
        assertEquals(-1, NativeStatus.convertImportFileErrorToNlsBleStatus(-255));
    }
}
