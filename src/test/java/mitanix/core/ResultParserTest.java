package mitanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import errors.ErrorInfo;

import java.util.HashMap;

import model.CoreResults;
import model.TextField;
import model.ValueItem;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ResultParser's command result and error map; it builds with the reader's model. */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

    // code 0 is action 0; codes 2 and 4, empty and bad input are action 4 with an error
    @Test
    public void commandResultToAction() {
        assertEquals(0, ResultParser.parseCoreResults("{\"processCommandRes\":0}").get("action"));
        assertFalse(ResultParser.parseCoreResults("{\"processCommandRes\":0}").containsKey("error"));
        HashMap wrong = ResultParser.parseCoreResults("{\"processCommandRes\":2}");
        assertEquals(4, wrong.get("action"));
        assertEquals("Wrong input Data", ((ErrorInfo) wrong.get("error")).getMessage());
        assertEquals("Currently Unavailable", ((ErrorInfo) ResultParser.parseCoreResults("{\"processCommandRes\":4}").get("error")).getMessage());
        assertEquals("No result", ((ErrorInfo) ResultParser.parseCoreResults("").get("error")).getMessage());
        assertEquals(4, ResultParser.parseCoreResults("{").get("action"));
    }

    // the raw results' header and containers; without a container list only the header is read
    @Test
    public void rawResults() throws Exception {
        CoreResults bytes = ResultParser.parseRawResults(new JSONObject(
                "{\"ProcessingFinished\":1,\"ContainerList\":{\"List\":[{\"result_type\":109,\"ByteArray\":\"AAEC\"}]}}"));
        assertEquals(1, bytes.processingFinished);
        assertEquals("AAEC", bytes.byteArray);
        CoreResults header = ResultParser.parseRawResults(new JSONObject("{\"ProcessingFinished\":1}"));
        assertEquals(1, header.processingFinished);
        assertNull(header.byteArray);
    }

    // a throwable as the Flutter side's error map, with its cause
    @Test
    public void errorMap() {
        HashMap map = ResultParser.errorToMap(new IllegalStateException("x", new RuntimeException("root")));
        assertEquals("java.lang.IllegalStateException: x", map.get("message"));
        assertEquals("IllegalStateException", map.get("code"));
        assertTrue(((String) map.get("details")).startsWith("Cause: java.lang.RuntimeException: root, Stacktrace: "));
    }

    // Text results: fields ordered by type after the loop, value rectangles and "^" line breaks read.
    @Test
    public void textFieldsAreSortedAndTheirRectanglesRead() throws Exception {
        CoreResults results = ResultParser.parseRawResults(new JSONObject("{\"ContainerList\":{\"List\":[{\"result_type\":36,\"Text\":{\"fieldList\":["
                + "{\"fieldType\":51,\"valueList\":[{\"value\":\"P<UTO^L898\",\"fieldRect\":{\"left\":1,\"top\":2,\"right\":30,\"bottom\":12}}]},"
                + "{\"fieldType\":2,\"value\":\"L898902C3\"}]}}]}}"));
        TextField first = (TextField) results.textResults.fieldList.get(0);
        ValueItem mrz = (ValueItem) ((TextField) results.textResults.fieldList.get(1)).valueList.get(0);
        assertEquals(2, first.fieldType);
        assertEquals("P<UTO\nL898", mrz.value);
        assertEquals(29, mrz.fieldRect.width());
    }
}
