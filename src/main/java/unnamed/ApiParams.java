package unnamed;

import java.util.HashMap;

/** Form parameters of an ApiRequest (user_id is added when sent). */
public class ApiParams extends HashMap<String, String> {
}
