package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

    // job 4
    @Test
    void playerFoundsNationAndEveryoneSeesIt() throws Exception {
        try (Host h = new Host()) {
            String out = h.run("join Anna", "Anna /nation create Testland");
            assertTrue(out.contains("[all] [LanveFen] Anna hat die Nation Testland gegründet!"), out);
        }
    }
}
