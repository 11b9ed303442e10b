/*
 * Starts the gateway's Spring context from annotations. Properties come from the classpath file,
 * and components are found by scanning com.zw. A JDBC data source and template are built for the
 * DAOs. Creating the data source runs the schema script, so the tables exist before any DAO query.
 */
package com.zw;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * 网关启动入口
 */
@Configuration
@ComponentScan("com.zw")
@PropertySource("classpath:application.properties")
public class Application {

    /**
     * Static so the placeholder resolver is registered before ordinary beans, which lets the
     * ${...} values in the data source parameters resolve.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    @Bean
    public DataSource dataSource(@Value("${db.url}") String url, @Value("${db.user}") String user,
                                 @Value("${db.password}") String password) {
        // Opens a new connection for each request; there is no pooling.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(url, user, password);
        // 启动时建表，新库即可使用
        DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema.sql")), dataSource);
        return dataSource;
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    public static void main(String[] args) {
        // The shutdown hook closes the context when the JVM exits, so singleton beans get their
        // destroy callbacks.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Application.class);
        context.registerShutdownHook();
    }
}
