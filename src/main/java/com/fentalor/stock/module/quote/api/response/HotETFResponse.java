/*
 * Plain public-field holder. Each ListDTO pairs a first-level category's name and id with a
 * second-level one's, all as strings.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * The hot ETF categories: each a first-level category and the second-level one whose ETFs rank.
 */
public class HotETFResponse {

    public List<ListDTO> list;

    public static class ListDTO {
        public String level_one_name;
        public String id_level_one;
        public String level_two_name_push;
        public String id_level_two_push;
    }
}
