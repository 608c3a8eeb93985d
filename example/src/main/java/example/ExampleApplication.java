/*
 * Runs a Spring Boot demo that scans both the example package and the cn.beldanex.mongodb.multi
 * package, so components there become beans alongside the local service. Main saves one Greeting
 * through the injected MongoTemplate directly and one through ArchiveService, whose methods carry
 * @MongoLink(link = "archive"), then prints what each path reads back.
 */
package example;

import cn.beldanex.mongodb.multi.MongoLink;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@SpringBootApplication(scanBasePackages = {"example", "cn.beldanex.mongodb.multi"})
public class ExampleApplication {

    public record Greeting(String id, String text) {
    }

    @Service
    public static class ArchiveService {
        private final MongoTemplate template;

        public ArchiveService(MongoTemplate template) {
            this.template = template;
        }

        @MongoLink(link = "archive")
        public void save(Greeting greeting) {
            template.save(greeting);
        }

        @MongoLink(link = "archive")
        public List<Greeting> findAll() {
            return template.findAll(Greeting.class);
        }
    }

    public static void main(String[] args) {
        // Try-with-resources closes the context once both lists are printed, so the program exits
        // after one run.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            MongoTemplate template = context.getBean(MongoTemplate.class);
            ArchiveService archive = context.getBean(ArchiveService.class);
            template.save(new Greeting("1", "saved with no @MongoLink"));
            archive.save(new Greeting("2", "saved from a @MongoLink(link = \"archive\") method"));
            System.out.println("main link (primary): " + template.findAll(Greeting.class));
            System.out.println("archive link:        " + archive.findAll());
        }
    }
}
