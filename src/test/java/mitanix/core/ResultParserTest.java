package mitanix.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.CoreResults;
import model.TextField;
import model.ValueItem;

/** The engine's raw results as the reader's jobs receive them. */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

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
